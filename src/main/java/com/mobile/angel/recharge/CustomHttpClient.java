package com.mobile.angel.recharge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHttpClient {

	/** Performs an HTTP GET and returns the reply body; throws when the request fails. */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
