/*
 * Callback that receives the task's loaded string or its caught exception.
 */
package com.calsatec.hungrig.tasks;

import com.calsatec.hungrig.vo.StringResult;

public interface LoadFromAPITaskListener{
	void onTaskResult(StringResult result);
}
