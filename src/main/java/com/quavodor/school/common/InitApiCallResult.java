/*
 * Holds the outcome of an API call as a CommonConstants.API_CALL_RESULT plus an optional message;
 * the no-argument and one-argument constructors leave result null.
 */
package com.quavodor.school.common;

import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;

public class InitApiCallResult extends AppData {

	private CommonConstants.API_CALL_RESULT result;
	/**
	 * Starts as an empty string, not null, unless a constructor or setter supplies another value.
	 */
	private String message = "";

	public InitApiCallResult() {

	}

	public InitApiCallResult(CommonConstants.API_CALL_RESULT result) {
		this.result = result;
	}

	public InitApiCallResult(CommonConstants.API_CALL_RESULT result,
			String message) {
		this.message = message;
		this.result = result;
	}

	public CommonConstants.API_CALL_RESULT getResult() {
		return result;
	}

	public void setResult(CommonConstants.API_CALL_RESULT result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
