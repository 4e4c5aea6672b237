package com.inmobi.analytics.net;

import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.commons.internal.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The HTTP calls shared by the action request and the event upload.
 */
public class AnalyticsNetworkCommon {

	/**
	 * Receives the outcome of a request on the thread that made it.
	 */
	public interface HttpRequestCallback {
		public void notifyResult(int status, Object data);
	}

	// Opens a POST connection that sends the library's user agent
	public HttpURLConnection setupConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("User-Agent", AnalyticsUtils.WEBVIEW_USERAGENT);
		return conn;
	}

	public void postData(HttpURLConnection conn, String payload) throws IOException {
		byte[] body = payload.getBytes("UTF-8");
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			closeResource(out);
		}
	}

	// Closes the resource, if any, and only logs a failure
	public void closeResource(Closeable resource) {
		if (resource == null) {
			return;
		}
		try {
			resource.close();
		} catch (IOException e) {
			Log.debug("InMobiAnalyticsSDK_1.2.0", "Error closing resource", e);
		}
	}

	public static String getURLEncoded(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
