/*
 * Decodes the file at the "image_uri" extra into a bitmap and shows it in one image view.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.telvivan.wizlearnapp.R;

/**
 * Shows the image file whose path is in the "image_uri" extra.
 */
public class ZoomImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image_layout);

		ImageView imageView = (ImageView) findViewById(R.id.zoom_image_view);
		// The extra is used as a file path. If decoding fails and returns null, the view shows no
		// image.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image_uri")));
	}
}
