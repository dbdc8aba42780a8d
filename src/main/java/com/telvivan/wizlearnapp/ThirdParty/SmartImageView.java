package com.telvivan.wizlearnapp.ThirdParty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that loads its picture from a URL on a background thread. The fallback image shows
 * at once and stays when the download fails.
 */
public class SmartImageView extends ImageView {

	/**
	 * Posts results to the main thread, since a view may only be changed there.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The url last asked for. A list row may be reused for another url before an earlier download
	 * ends; that late result is dropped.
	 */
	private String currentUrl;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, null);
	}

	public void setImageUrl(final String url, Integer fallbackResource) {
		// Set before the thread starts, so the newest call decides which result is shown.
		currentUrl = url;
		if (fallbackResource != null)
			setImageResource(fallbackResource);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Ten-second limits make a stalled server end the thread instead of leaving it
					// blocked.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					InputStream is = connection.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					Log.v("SmartImageView", url + ": " + e);
					return;
				}
				// decodeStream gives null for data that is not an image; the fallback then stays.
				if (bitmap == null)
					return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A row reused for another url meanwhile keeps its new image.
						if (url.equals(currentUrl))
							setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
}
