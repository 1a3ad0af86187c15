package com.quavodor.school.application.model.listener;

import com.quavodor.school.application.model.data.AppData;

import org.json.JSONException;

/**
 * Receives the outcome of a tagged request: the parsed data, a server or network error, or a
 * parsing failure. The tag is the one the request was made with.
 */
public interface OnAPIResponseListener {

	void onAPIResponse(AppData data, String tag);

	void onInternalServerError(String message, String tag);

	void onAPIParsingException(JSONException e, String tag);
}
