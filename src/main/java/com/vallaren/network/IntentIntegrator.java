package com.vallaren.network;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collection;

/**
 * Asks a barcode scanner app for a scan through its SCAN intent; the result comes back to the
 * activity's onActivityResult, where parseActivityResult reads it.
 */
public class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0000c0de;
	public static final Collection<String> QR_CODE_TYPES = Arrays.asList("QR_CODE");

	private final Activity activity;

	public IntentIntegrator(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Without a scanner app on the device, says so and starts nothing.
	 */
	public void initiateScan(Collection<String> desiredBarcodeFormats) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("SCAN_FORMATS", String.join(",", desiredBarcodeFormats));
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No barcode scanner app is installed", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Null when the result is not one of a scan; a cancelled scan gives empty contents.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK) {
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
		}
		return new IntentResult(null, null);
	}
}
