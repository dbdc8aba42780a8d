package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows the text file whose path is in the "path" extra; closes with a toast when it cannot be
 * read.
 */
public class TextReadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_read_layout);

		TextView contentText = (TextView) findViewById(R.id.text_read_content);
		try {
			File file = new File(getIntent().getStringExtra("path"));
			// The whole file is read in one buffer of its length; readFully throws EOFException,
			// an IOException, if fewer bytes arrive.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			// The bytes are decoded as UTF-8.
			contentText.setText(new String(data, "UTF-8"));
		} catch (IOException e) {
			Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
