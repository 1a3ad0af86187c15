/*
 * A Volley request that turns the raw HTTP body into an AppData. parseNetworkResponse decodes the
 * body with the charset from the headers and checks for an expired session. Otherwise it hands the
 * text and the request tag to the ApiParser, and the result reaches the success listener through
 * deliverResponse. Parse failures go to the ParsingExceptionCallback instead of producing a
 * response.
 */
package com.quavodor.school.application.model.manager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.ParsingExceptionCallback;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataRequest extends Request<AppData>{

	private String TAG = WebService.class.getSimpleName();
	private Response.Listener<AppData> responseOk;
	private ApiParser apiParser;
	private String requestTag;
	private ParsingExceptionCallback parsingExceptionCallback;

	public AppDataRequest(int method, String url,
			final Response.Listener<AppData> responseOk,
			Response.ErrorListener errorListener,
			ApiParser apiParser, String requestTag, ParsingExceptionCallback listener) {
		super(method, url, errorListener);
		this.responseOk = responseOk;
		this.apiParser = apiParser;
		this.requestTag = requestTag;
		this.parsingExceptionCallback = listener;
	}
	@Override
	protected Response<AppData> parseNetworkResponse(
			NetworkResponse response) {
		String  parsed;
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when the header names one that Java can't
			// decode.
			parsed = new String(response.data);
		}
		MLog.e(TAG+" "+requestTag+" Response", " : " + parsed);
		AppData data;
		try {
			// An expired-session body skips the parser and becomes an AppData with error code 3
			// and a fixed message, so succeeded is false.
			if(isSessionExpired(parsed)){
				data  = new AppData();
				data.setErrorCode(3);
				data.setErrorMessage("Session expired !!");
			}else{
				data = apiParser.parseApiResponse(parsed, requestTag);
			}
		} catch (JSONException je) {
			// JSON errors reach the callback together with the exception, while any other
			// exception gets the no-argument callback.
			parsingExceptionCallback.onApiParsingException(je);
			je.printStackTrace();
			return null;
		} catch (Exception e) {
			parsingExceptionCallback.onException();
			e.printStackTrace();
			return null;
		}
		return Response.success(data,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	private boolean isNotValidJSON(String parsed) {
		char firstChar = parsed.charAt(0);
		if(firstChar!='{' && firstChar!='['){
			return true;
		}
		return false;
	}

	private boolean isSessionExpired(String parsed){
		try {
			JSONObject searchJsonObj = new JSONObject(parsed);
			// Counts as expired only when status is 0 and the error code is 10002 or 2007; a body
			// that isn't a JSON object, or lacks these fields, counts as not expired.
			if(searchJsonObj.getInt("status")==0){
				JSONObject jsonObjError = searchJsonObj.getJSONObject("error");
				if(jsonObjError.getInt("code")==10002  || jsonObjError.getInt("code")==2007){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void deliverResponse(AppData response) {
		responseOk.onResponse(response);
	}
}
