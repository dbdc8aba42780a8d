package com.vallaren.network;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A file to post with RestfulCall: the local file, its name without the extension, the extension
 * with its dot, and the kinds the server files it under. The bitmap is the list thumbnail; done
 * tells whether the upload succeeded.
 */
public class UploadFile {

	/**
	 * Its byte length is declared to the server before sending, so the file must stay the same
	 * until the upload ends.
	 */
	private File path;
	private String filename;
	/**
	 * Includes the dot and is appended straight to filename in the upload, e.g. "report" + ".pdf".
	 */
	private String extType;
	private String fileType;
	private String hwType;
	private Bitmap bitmap;
	private boolean done;

	public File getPath() {
		return path;
	}

	public void setPath(File path) {
		this.path = path;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getExtType() {
		return extType;
	}

	public void setExtType(String extType) {
		this.extType = extType;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getHwType() {
		return hwType;
	}

	public void setHwType(String hwType) {
		this.hwType = hwType;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
}
