// Small stand-in for the outside HTTP library com.loopj.android.http (AsyncHttpResponseHandler),
// written from this project's callers, which override these four String-body callbacks.
package com.loopj.android.http;

/**
 * All callbacks run on the main looper. handleSuccessMessage / handleFailureMessage are the entry
 * points; their default bodies dispatch to onSuccess / onFailure, so an override that calls super
 * first sees onSuccess / onFailure already done.
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	protected void handleSuccessMessage(String responseBody) {
		onSuccess(responseBody);
	}

	/** content is the error reply's body, or null when there was none (e.g. no connection). */
	protected void handleFailureMessage(Throwable error, String content) {
		onFailure(error, content);
	}
}
