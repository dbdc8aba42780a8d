package com.vallaren.network;

/**
 * What a barcode scan gave back: the decoded text and its format's name, both null when the scan
 * was cancelled.
 */
public final class IntentResult {

	private final String contents;
	private final String formatName;

	IntentResult(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}

	public String getContents() {
		return contents;
	}

	public String getFormatName() {
		return formatName;
	}
}
