/*
 * Sends GET, POST, PUT and multipart requests through the application's Volley queue and routes
 * their outcomes to one OnAPIResponseListener, tagged with the caller's request tag. Before going
 * to the network, getData and postData ask an OfflineManager for a stored path for the URL, and
 * for chosen tags they answer from local data instead. Get, post and put results come back through
 * AppDataRequest to responseOk. Multipart uploads come back to responseOkOld, which runs a session
 * check and then parses the raw string itself, and all network failures go to responseNotOk. State
 * shared across calls (the latest request tag, a one-shot session-check bypass flag and a cache
 * setting) means each request method stores its tag before anything can report back.
 */
package com.quavodor.school.application.model.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultiPartRequest;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.listener.ParsingExceptionCallback;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.mnOffline.model.manager.OfflineManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the ParsingExceptionCallback handed to OfflineManager and AppDataRequest, so their
 * parse failures reach the listener through onApiParsingException and onException.
 */
class WebService implements WebServiceRules, ParsingExceptionCallback{

	private ApiParser apiParser;
	private OnAPIResponseListener onApiResponseListener;
	public static final String WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE = "Initialize webService first, using another constructor of manager";
	private String TAG=WebService.class.getSimpleName();
	/**
	 * Tag passed with every callback: it holds whatever the latest request method stored when a
	 * response is delivered, not a copy per request.
	 */
	private String requestTag;
	private boolean shouldCacheTheResponse = false;
	/**
	 * One-shot flag: postData and uploadFiles set it for chosen URLs or tags, and the next
	 * isSessionExpired call clears it and skips the check.
	 */
	boolean bypassSessionCheck = false;
	/**
	 * Creates a WebService object 
	 */
	public WebService(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
		this.apiParser = apiParser;
		this.onApiResponseListener = onApiResponseListener;
	}
	/**
	 * Receives already parsed AppData from AppDataRequest or OfflineManager; if the listener
	 * throws, it is called a second time with null so the caller still sees a completion.
	 */
	private Response.Listener<AppData> responseOk = new Response.Listener<AppData>() {

		@Override
		public void onResponse(AppData response) {
			try{
			    onApiResponseListener.onAPIResponse(response, requestTag);
	    	}
			catch(Exception e){
				e.printStackTrace();
				onApiResponseListener.onAPIResponse(null, requestTag);
        	}
		}

	};
	/**
	 * Used only for multipart uploads, where the response arrives as a raw string and must be
	 * checked and parsed here.
	 */
	private Response.Listener<String> responseOkOld = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			try{
				MLog.e(TAG+" "+requestTag+" Response", " : "+response);
				AppData data;
				// A recognised session-expiry error replaces parsing with a built AppData carrying
				// error code 3, so callers can handle expiry like any other API error.
				if(isSessionExpired(response)) {
					data = new AppData();
					data.setErrorCode(3);
					data.setErrorMessage("Session expired !!");
				} else {
					data = apiParser.parseApiResponse(response, requestTag);
				}
			    onApiResponseListener.onAPIResponse(data, requestTag);
	    	}
			catch(JSONException e){
				onApiResponseListener.onAPIParsingException(e, requestTag);
        	}
			catch(Exception e){
				onApiResponseListener.onAPIResponse(null, requestTag);
        	}
		}
	};

	private Response.ErrorListener responseNotOk = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			MLog.e(TAG+" "+requestTag+" Server Error", " : "+error.getMessage());
			// Only this listener guards against null; the other listeners and the request methods
			// assume the listener is set.
			if (onApiResponseListener == null) {
				return;
			}
			// Connection failures get a fixed message; other errors pass on the Volley message, or
			// a generic text when that message is null.
			if(error instanceof NoConnectionError) {
				onApiResponseListener.onInternalServerError("Oops! Your network is refusing to connect with our servers. Don't worry. Try again, in a bit :)", requestTag);
				return;
			}
			if (error.getMessage() == null) {
				onApiResponseListener.
				onInternalServerError("We were unable to complete your request. Give it another try, in a bit:)", requestTag);
			} else {
				onApiResponseListener.onInternalServerError(error.getMessage() + "", requestTag);
			}
		}
	};

	/**
	 * Taken from the application singleton when the object is built, so QuavodorApplication must
	 * be initialised before any WebService is created.
	 */
	private Context context = QuavodorApplication.getInstance().getApplicationContext();

	@Override
	public void getData(String url, final Map<String, String> requestHeader, final String tag) {
		MLog.e(TAG+" get "+tag+" URL", " : "+url);
		// Must be set before the offline lookup or the request starts, because both report back
		// through the shared field.
		requestTag = tag; //always initilize tag first
		OfflineManager offlineManager = new OfflineManager();
		offlineManager.setParams(url, responseOk, responseNotOk, apiParser, tag, this);
		// get the string json from db if data available
		String path = offlineManager.getOfflineDataPath(url);
		MLog.e(TAG, "Path " + path);
		// A non-null path means stored data exists for this URL: the listed stats and history tags
		// read it through getDBData, every other tag through getData, and no network request is
		// made.
		if(path != null) {
			if(tag.equals("get_test_stats_tag") || tag.equals("get_test_stats_content_tag") || tag.equals("get_test_stats_for_report_tag")
					|| tag.equals("get_test_stats_of_attempt_tag") || tag.equals("get_o_test_stats_tag") || tag.equals("request_tag_get_single_o_test_stats")
					|| tag.equals("get_attempt_history")) {
				offlineManager.getDBData(path);
			} else {
				offlineManager.getData(path);
			}
		} else {
			// Headers fall back to the default API header set whenever the caller passes null.
			AppDataRequest req = new AppDataRequest(Request.Method.GET, url, responseOk, responseNotOk, apiParser, tag, this) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					if (requestHeader != null) {
						return requestHeader;
					} else {
						return Utils.getApiRequestHeader(context);
					}
				}
			}
			;
			req.setShouldCache(shouldCacheTheResponse);
			// Without connectivity the request is never queued; offline users in switch mode get a
			// go-online message, everyone else a generic no-internet message.
			if(Utils.isInternetConnected(context)) {
				QuavodorApplication.getInstance().addToRequestQueue(req, tag);
			} else {
				if(OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode()) {
					onApiResponseListener.onInternalServerError("Please go online to access this feature", tag);
				} else {
					onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", tag);
				}
			}	
		}
	}
	@Override
	public void postData(String url, final Map<String, String> requestHeader, final Map<String, String> postParams, String tag) {
		// The session check is skipped for this URL and for the ask-question tag; the flag stays
		// set until a multipart response consumes it.
		if(url.contains("/mnapi/json/app_fb_process") ) {
			bypassSessionCheck = true;
		}
		if(tag.equalsIgnoreCase("ASKANSWER_ASK_QUESTION_TAG")) {
			bypassSessionCheck = true;
		}
		if(postParams != null)
			MLog.e(TAG+" post "+tag+" URL", " : "+url+" params : "+postParams.toString());
		else
			MLog.e(TAG+" post "+tag+" URL", " : "+url);
		this.requestTag = tag;

		OfflineManager offlineManager = new OfflineManager();
		offlineManager.setParams(url, responseOk, responseNotOk, apiParser, tag, this);
		// get the string json from db if data available
		String path = offlineManager.getOfflineDataPath(url);
		// Unlike getData, stored data is used only for these test-flow tags; for any other tag the
		// POST goes to the network even when a path exists.
		if(path != null && (tag.equals("get_test_proceed_tag") || tag.equals("save_test_tag") || tag.equals("finish_descriptive_test_tag")
				|| tag.equals("request_tag_start_o_test") || tag.equals("request_tag_save_o_test_questions") || tag.equals("request_tag_finish_o_mcq_test") 
				|| tag.equals("REQUEST_TAG_GET_TIMEREPORT"))) {
			offlineManager.getDBData(path);
		} else {
			final AppDataRequest req = new AppDataRequest(Request.Method.POST, url,
					responseOk, responseNotOk, apiParser, tag, this) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					if (requestHeader != null) {
						return requestHeader;
					} else{
						return Utils
								.getApiRequestHeader(context);
					}
				}
	
				@Override
				protected Map<String, String> getParams() {
					// Volley form-encodes these as the request body; a null map sends no body.
					return postParams;
				}
	
			};
			req.setShouldCache(shouldCacheTheResponse);
			if(Utils.isInternetConnected(context)) {
				QuavodorApplication.getInstance().addToRequestQueue(req, tag);
			} else {
				if(OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode()) {
					onApiResponseListener.onInternalServerError("Please go online to access this feature", tag);
				} else {
					onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", tag);
				}
			}
		}
	}
	@Override
	public void putData(String url, final Map<String, String> requestHeader, final Map<String, String> putParams, String tag) {
		if(putParams != null)
			MLog.e(TAG+" put "+tag+" URL", " : "+url+" params : "+putParams.toString());
		else
			MLog.e(TAG+" put "+tag+" URL", " : "+url);
		this.requestTag = tag;
		// PUT does no offline lookup and goes to the network whenever a connection exists.
		AppDataRequest req = new AppDataRequest(Request.Method.PUT, url,
				responseOk, responseNotOk, apiParser, tag, this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				if (requestHeader != null) {
					return requestHeader;
				} else
					return Utils
							.getApiRequestHeader(context);
			}

			@Override
			protected Map<String, String> getParams() {
				return putParams;
			}


		};
		req.setShouldCache(shouldCacheTheResponse);
		if(Utils.isInternetConnected(context)) {
			QuavodorApplication.getInstance().addToRequestQueue(req, tag);
		} else {
			// Offline switch mode is not checked here, so only the generic no-internet message is
			// sent.
			onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", tag);
		}
	}
	/**
	 * Used to call the api to upload the files 
	 * @param url
	 * @param requestHeader
	 * @param params
	 * @param files
	 */
	@Override
	public void uploadFiles(String url, final Map<String, String> requestHeader, Map<String, String> params, Map<String, File> files, String requestTag) {
		// params is logged with toString, so it must not be null.
		MLog.e(TAG+" post multipart "+requestTag+" URL", " : "+url+" params : "+params.toString());
		this.requestTag = requestTag;
		if(requestTag.equalsIgnoreCase("ASKANSWER_ASK_QUESTION_TAG")) {
			bypassSessionCheck = true;
		}
		// Uses responseOkOld, so uploads are the only path that runs the session-expiry check.
		MultiPartRequest req = new MultiPartRequest(url, responseOkOld, responseNotOk, files, params) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				if (requestHeader != null) {
					return requestHeader;
				} else
					return Utils
							.getApiRequestHeader(context);
			}
		};
		req.setShouldCache(shouldCacheTheResponse);
		if(Utils.isInternetConnected(context)) {
			QuavodorApplication.getInstance().addToRequestQueue(req, requestTag);
		} else {
			if(OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode()) {
				onApiResponseListener.onInternalServerError("Please go online to access this feature", requestTag);
			} else {
				onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", requestTag);
			}
		}
	}
	
	@Override
	public void cancelRequestByTag(String tag) {
		QuavodorApplication.getInstance().cancelPendingRequests(tag);
	}




	private boolean isSessionExpired(String response) throws JSONException {
		// check for Session for all APIs
		// i.e if need to bypass check for some API set bypassSessionCheck to true and then back to false
		if(bypassSessionCheck) {
			// Cleared before returning so that the bypass covers exactly one response.
			bypassSessionCheck = false;
			return false;
		}
		// A body that is not JSON throws here, and responseOkOld reports that as a parsing
		// exception.
		JSONObject jsonObject = new JSONObject(response);
		boolean toReturn = false;
		// optInt yields 0 when status is missing or not numeric, so such responses are inspected
		// as well. For example, {"status":0,"error":{"code":1527}} returns true, while
		// {"status":1}, or status 0 with no error object, returns false.
		int status = jsonObject.optInt("status");
		if(status == 0) {
			String error_key = "error";
			if(jsonObject.has(error_key)) {
				JSONObject error = jsonObject.getJSONObject(error_key);
				toReturn = validateResponseCode(error);
			}
		}
		return toReturn;
	}

	private boolean validateResponseCode(JSONObject error) {
		int code = error.optInt("code");
		// Only these four codes count as an expired session; any other code, including a missing
		// code read as 0, is treated as a normal error response.
		return (code == 1475 || code == 1527 || code == 10002 || code == 140011);
	}
	@Override
	public void onApiParsingException(final JSONException e) {

		// Posted to the main looper so the listener runs on the UI thread whichever thread
		// reported the failure; requestTag is read only when the runnable runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {


			@Override
			public void run() {
				onApiResponseListener.onAPIParsingException(e, requestTag);
			}
		});
	}
	@Override
	public void onException() {
		// Makes the same hop to the main thread, then delivers null as the response so callers see
		// a failed request.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onApiResponseListener.onAPIResponse(null, requestTag);
			}
		});
	}
	/**
	 * Read when each request is built, so the setting only affects requests created after this
	 * call.
	 */
	public void setShouldCacheTheResponse(boolean shouldCacheTheResponse) {
		this.shouldCacheTheResponse = shouldCacheTheResponse;
	}
}
