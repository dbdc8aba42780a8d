// Stand-in for the MuPDF viewer screen: no PDF renderer is available here, so it shows the file
// the intent's data names and its size.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getData().getPath());
		TextView text = new TextView(this);
		text.setText(file.getName() + (file.exists() ? " (" + file.length() + " bytes)" : ""));
		setContentView(text);
	}
}
