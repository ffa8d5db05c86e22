package com.mobile.angel.recharge;

import android.os.AsyncTask;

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

	/**
	 * Performs the GET of the URL it is executed with on a background thread; onPostExecute, on the
	 * UI thread, gets the reply body, or null with error holding why the request failed.
	 */
	public abstract static class GetTask extends AsyncTask<String, Void, String> {
		protected Exception error;

		@Override
		protected String doInBackground(String... urls) {
			try {
				return executeHttpGet(urls[0]);
			} catch (Exception e) {
				error = e;
				return null;
			}
		}
	}
}
