package com.quavodor.school.application.model.parser;

import com.quavodor.school.application.model.data.AppData;

import org.json.JSONException;

/**
 * Turns the body of a response into the AppData its listener expects, chosen by the tag.
 */
public interface ApiParser {

	AppData parseApiResponse(String response, String tag) throws JSONException;
}
