/*
 * Base for managers that either send tagged HTTP requests through a WebService or work with local
 * data. The constructor chosen decides which: the parser-and-listener one creates the WebService,
 * the Dao one only stores a DAO, and the no-argument one leaves both null. Every request method
 * goes through webService(), which throws IllegalStateException when no WebService was made.
 * cancelRequestByTag and getHelper go to the application singleton and so work either way. The two
 * serialization methods store and load one object in a private file of the app.
 */
package com.quavodor.school.application.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.database.DatabaseHelper;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.parser.ApiParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Base of every manager. Network calls go through a WebService made from the parser and the
 * listener; a manager built without them can only use the local store.
 */
public class Manager implements WebServiceRules {

	private WebService webService;
	protected Dao dao;

	public Manager() {
	}

	public Manager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
		webService = new WebService(apiParser, onAPIResponseListener);
	}

	public Manager(Dao dao) {
		this.dao = dao;
	}

	/**
	 * Fails at once with WebService's own message instead of a NullPointerException inside the
	 * request call.
	 */
	private WebService webService() {
		if (webService == null) {
			throw new IllegalStateException(WebService.WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE);
		}
		return webService;
	}

	@Override
	public void getData(String url, Map<String, String> requestHeader, String tag) {
		webService().getData(url, requestHeader, tag);
	}

	@Override
	public void postData(String url, Map<String, String> requestHeader, Map<String, String> postParams, String tag) {
		webService().postData(url, requestHeader, postParams, tag);
	}

	@Override
	public void putData(String url, Map<String, String> requestHeader, Map<String, String> putParams, String tag) {
		webService().putData(url, requestHeader, putParams, tag);
	}

	@Override
	public void uploadFiles(String url, Map<String, String> requestHeader, Map<String, String> params, Map<String, File> files, String requestTag) {
		webService().uploadFiles(url, requestHeader, params, files, requestTag);
	}

	@Override
	public void cancelRequestByTag(String tag) {
		// Handled by the application object, so cancelling works for a manager built without a
		// WebService.
		QuavodorApplication.getInstance().cancelPendingRequests(tag);
	}

	public DatabaseHelper getHelper() {
		return QuavodorApplication.getInstance().getHelper();
	}

	/** Writes the object to the app's private file of that name. */
	public void saveSerializedBeanObject(Context context, String fileName, Serializable object) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
		try {
			out.writeObject(object);
		} finally {
			// Closing in finally releases the file even when writeObject fails; MODE_PRIVATE
			// replaces any earlier file of that name.
			out.close();
		}
	}

	/** Reads back what saveSerializedBeanObject wrote, or null when there is no such file. */
	public AppData getDeSerializedBeanObject(Context context, String fileName) throws IOException {
		File file = context.getFileStreamPath(fileName);
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream fileIn = new FileInputStream(file);
				ObjectInputStream in = new ObjectInputStream(fileIn)) {
			// A file holding some other serialized type fails this cast with ClassCastException,
			// which is not turned into IOException.
			return (AppData) in.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapped so that callers handle only IOException for every read failure.
			throw new IOException(e);
		}
	}
}
