/*
 * Each public call builds its request through open, which rewrites the URL and attaches headers.
 * send then writes an optional UTF-8 body, reads the whole response through readAll and always
 * disconnects afterwards. A status of 400 or more raises no exception, so its error body comes
 * back as ordinary text. The image call skips send and decodes readAll's bytes itself.
 */
package com.quavodor.school.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP calls for the AsyncTask models (call off the main thread). They send the same
 * session headers as the Volley requests and, like them, go to the base URL in the system property
 * "api.base" when it is set (scheme and host replaced, path and query kept). Each returns null
 * when the call fails.
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";
	private static final int TIMEOUT_MS = 30000;

	private static HttpURLConnection open(String url, String method) throws IOException {
		String base = System.getProperty("api.base");
		if (!TextUtils.isEmpty(base)) {
			// getFile keeps the path and query. Trailing slashes are stripped from base and a
			// leading slash is ensured, so base "B/" with file "/api/x?q=1" gives "B/api/x?q=1",
			// with no doubled slash. An empty file gives base plus "/".
			String file = new URL(url).getFile();
			url = base.replaceAll("/+$", "") + (file.startsWith("/") ? file : "/" + file);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		// Without an application instance the request goes out with no session headers.
		if (QuavodorApplication.getInstance() != null) {
			for (Map.Entry<String, String> header : Utils.getApiRequestHeader(QuavodorApplication.getInstance()).entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return connection;
	}

	private static byte[] readAll(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		// An error status is read from the error stream. When that stream is null the result is an
		// empty array, so send returns "" and the image call gets no bitmap.
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return out.toByteArray();
	}

	private static String send(HttpURLConnection connection, String contentType, String body) throws IOException {
		try {
			// Only calls with a body set Content-Type and open output; GET passes null. A JSON
			// POST with null json still sends an empty body.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			return new String(readAll(connection), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public static String executeHttpGet(String url) {
		try {
			return send(open(url, "GET"), null, null);
		} catch (IOException e) {
			MLog.e(TAG, "GET " + url + " failed: " + e);
			return null;
		}
	}

	/** POSTs params as an url-encoded form. */
	public static String executeHttpPost(String url, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (form.length() > 0) {
						form.append('&');
					}
					// Names and values are URL-encoded and joined with "&", with null values sent
					// as empty. For example, pairs a=1 and b="x y" give "a=1&b=x+y".
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			}
			return send(open(url, "POST"), "application/x-www-form-urlencoded; charset=UTF-8", form.toString());
		} catch (IOException e) {
			MLog.e(TAG, "POST " + url + " failed: " + e);
			return null;
		}
	}

	/** POSTs json as the request body. */
	public static String executeHttpPostJson(String url, String json) {
		try {
			return send(open(url, "POST"), "application/json; charset=UTF-8", json == null ? "" : json);
		} catch (IOException e) {
			MLog.e(TAG, "POST json " + url + " failed: " + e);
			return null;
		}
	}

	/** The image at url, or null. */
	public static Bitmap getBitmapFroUrlm(String url) {
		try {
			HttpURLConnection connection = open(url, "GET");
			try {
				byte[] bytes = readAll(connection);
				// decodeByteArray yields null when the bytes are not an image, including an empty
				// or error body.
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			MLog.e(TAG, "image " + url + " failed: " + e);
			return null;
		}
	}
}
