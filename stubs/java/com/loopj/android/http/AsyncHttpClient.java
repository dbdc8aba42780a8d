// Small stand-in for the outside HTTP library com.loopj.android.http (AsyncHttpClient),
// written from this project's callers: only get(url, handler) and setTimeout(ms) are used.
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs each GET on its own background thread through HttpURLConnection and hands the outcome to
 * the handler on the main looper.
 */
public class AsyncHttpClient {

	private int timeout = 10 * 1000;

	/** Connect and read timeout, in milliseconds. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(final String url, final AsyncHttpResponseHandler responseHandler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					String agent = System.getProperty("http.agent");
					if (agent != null) {
						conn.setRequestProperty("User-Agent", agent);
					}
					int status = conn.getResponseCode();
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					if (in != null) {
						try {
							body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
						} finally {
							in.close();
						}
					}
					// Only 400 and up count as failure here, while the library fails any status
					// from 300.
					if (status >= 400) {
						throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
					}
					final String content = body;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							responseHandler.handleSuccessMessage(content);
						}
					});
				} catch (final Exception e) {
					final String content = body;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							responseHandler.handleFailureMessage(e, content);
						}
					});
				}
			}
		}).start();
	}
}
