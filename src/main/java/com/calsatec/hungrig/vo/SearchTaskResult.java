/*
 * Outcome of a search: the result list or the exception raised.
 */
package com.calsatec.hungrig.vo;

import java.util.ArrayList;

public class SearchTaskResult{
	public ArrayList<ResultVO> result;
	public Exception exception;
}
