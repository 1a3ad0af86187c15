package com.quavodor.school.common;

import android.os.AsyncTask;
import android.widget.Toast;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.dashboard.feed.model.CustomFriendBean;
import com.quavodor.school.utils.HttpUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This class extends Async Task to fetch data over HTTP and notify the call
 * back listener.
 */

public abstract class Model extends AsyncTask<Object, Void, Object> {

	private TaskListener listener;

	private int taskId = 0;
	private int requestType = 0;
	List<NameValuePair> params = null;
	private String json;
	private CustomFriendBean customFriendBean;

	/**
	 * This constructor is used to create model object for subclass; the call
	 * back listener needs to be set separately.
	 */

	public Model() {

	}

	/**
	 * this constructor is used to create model object for subclass.
	 * 
	 * @param listener
	 *            This is the call back listener for the result of the async
	 *            task
	 * @param taskId
	 *            task id passed to the parser and the call back to identify
	 *            the request.
	 */
	public Model(TaskListener listener, int taskId) {

		this.listener = listener;
		this.taskId = taskId;
	}

	public int getTaskId() {

		return taskId;
	}

	public void setTaskId(int taskId) {

		this.taskId = taskId;
	}

	public void setCallBackListener(TaskListener listener) {

		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... objects) {

		Object result = null;
		// objects[0] is the URL handed to execute by the http methods below.
		String url = String.valueOf(objects[0]);
		String httpResult = null;

		// requestType selects the call: 0 GET, 1 form POST, 2 JSON POST, 3 bitmap download.
		switch (requestType) {

		case 0:
			httpResult = HttpUtils.executeHttpGet(url);
			break;
		case 1:
			httpResult = HttpUtils.executeHttpPost(url, params);
			break;
		case 2:
			httpResult = HttpUtils.executeHttpPostJson(url, json);
			break;
		case 3:
			// Bitmaps bypass the parser and go straight to onPostExecute.
			return HttpUtils.getBitmapFroUrlm(url);
		}

		result = parser(taskId, httpResult);

		return result;
	}

	/**
	 * Runs on the background thread and gets the HttpUtils response for the chosen request type.
	 */
	public abstract Object parser(int taskId, String httpResult);

	@Override
	protected void onPostExecute(Object result) {

		if (customFriendBean != null) {

			customFriendBean.setResult(result);
			result = customFriendBean;
		}

		// Connectivity is checked after the request ends; when offline a toast also shows.
		if (!NetworkUtils
				.isConnected(QuavodorApplication.getInstance().getApplicationContext())) {
			Toast.makeText(QuavodorApplication.getInstance().getApplicationContext(),
					"No Internet Access! Please check your network settings and try again.",
					Toast.LENGTH_SHORT).show();
		}
		listener.taskListenerCallback(taskId, result);

	}

	public interface TaskListener {

		public void taskListenerCallback(int taskId, Object result);

	}

	public void httpGetBitmap(String url) {

		requestType = 3;
		setCallBackListener(listener);
		// An AsyncTask can be executed only once, so each Model instance serves a single request.
		execute(url);
	}

	/** http methods **/
	public void httpGet(String url) {

		requestType = 0;
		setCallBackListener(listener);
		execute(url);
	}

	public void httpPost(String url) {

		// Posts with an empty parameter list.
		params = new ArrayList<NameValuePair>();
		requestType = 1;
		setCallBackListener(listener);
		execute(url);
	}

	public void httpPost(String url, List<NameValuePair> params) {

		this.params = params;
		requestType = 1;
		setCallBackListener(listener);
		execute(url);
	}

	public void httpPostJSON(String url, String json) {

		requestType = 2;
		this.json = json;
		setCallBackListener(listener);
		execute(url);
	}

}
