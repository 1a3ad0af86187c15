package com.quavodor.school.application.model.listener;

import org.json.JSONException;

/**
 * Told by a request when its response could not be turned into AppData.
 */
public interface ParsingExceptionCallback {

	void onApiParsingException(JSONException e);

	void onException();
}
