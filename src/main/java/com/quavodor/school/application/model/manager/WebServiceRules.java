package com.quavodor.school.application.model.manager;

import java.io.File;
import java.util.Map;

/**
 * Contract for issuing tagged requests. The tag identifies the request in listener callbacks and
 * is the key used by cancelRequestByTag.
 */
public interface WebServiceRules {
	
	/* Get the data from the server */ 
	public void getData(String url, Map<String, String> requestHeader, String tag);
	
	/* Post the data to the server*/
	public void postData(String url, Map<String, String> requestHeader, Map<String, String> postParams, String tag);
	
	/* Put the data to the server */
	public void putData(String url, Map<String, String> requestHeader, final Map<String, String> putParams, String tag);

	/* Used for uploading files */
	public void uploadFiles(String url, Map<String, String> requestHeader, Map<String, String> params, Map<String, File> files, String requestTag);
	
	/* Cancel all requests with the tag */
	public void cancelRequestByTag(String tag);
}
