package com.telvivan.wizlearnapp.Utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links inside the WebView and hands other links (mailto:, tel:, ...) to the app that
 * opens them.
 */
public class MyCustomWebViewClient extends WebViewClient {

	private Context context;

	public MyCustomWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// False lets the WebView load the page itself.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			// An unhandled scheme is passed to whatever app claims it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.v("MyCustomWebViewClient", "No app opens " + url);
		}
		// True for every other scheme, even when no app opens it, so the WebView never tries to
		// load it.
		return true;
	}
}
