/*
 * Carries the outcome of an API call: a payload plus a success flag, error code and message, with
 * setters that return this so they can be chained.
 */
package com.quavodor.school.application.model.data;

import java.io.Serializable;

public class AppData implements Serializable{
	
	private Object data;
	/**
	 * Starts true, and setting either an error code or an error message turns it false; nothing
	 * here sets it back.
	 */
	private boolean succeeded = true;
	private int errorCode;
	private String errorMessage;
	
	public Object getData() {
		return data;
	}
	
	public AppData setData(Object data) {
		this.data = data;
		return this;
	}
	
	public boolean isSucceeded() {
		return succeeded;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	public AppData setErrorCode(int errorCode) {
		succeeded = false;
		this.errorCode = errorCode;
		return this;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public AppData setErrorMessage(String message) {
		succeeded = false;
		this.errorMessage = message;
		return this;
	}
}
