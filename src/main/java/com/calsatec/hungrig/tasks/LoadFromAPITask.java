/*
 * Runs one API request off the UI thread while an indeterminate, cancelable progress dialog is
 * shown. The response string or the thrown exception is packed into a StringResult. The dialog is
 * then closed and the result is handed to the listener on the UI thread.
 */
package com.calsatec.hungrig.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calsatec.hungrig.data.DataUtils;
import com.calsatec.hungrig.vo.StringResult;

import java.util.HashMap;

public class LoadFromAPITask extends AsyncTask<HashMap<String, String>, Void, StringResult> {

	Context context;
	ProgressDialog progressDialog;
	String message;
	Boolean secure;

	LoadFromAPITaskListener listener;
	
	public LoadFromAPITask(Context context, LoadFromAPITaskListener listener, String message, Boolean secure) {
		super();
		this.context = context;
		this.message = message;
		this.secure = secure;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(context, null, message, true, true);
		} else {
			progressDialog.show();
		}			
	}

	@Override
	protected StringResult doInBackground(HashMap<String, String>... params) {
		
		StringResult result = new StringResult();
		try{
			// Only the first parameter map is sent, and the secure flag is passed through.
			result.result = DataUtils.loadDataFromAPI(params[0], secure);
		} catch(Exception e){
			// Failures are stored rather than thrown, so they reach the listener.
			result.exception = e;			
		}
		return result;
	}

	@Override
	protected void onPostExecute(StringResult result) {
		
		super.onPostExecute(result);
	
		try{
			// Errors while closing the dialog are ignored, so the listener is still called.
			progressDialog.dismiss();
		}catch(Exception e){}

		listener.onTaskResult(result);
	}

}
