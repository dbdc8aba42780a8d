package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: text, dates, network state, app version and the download
 * folder.
 */
public class Utils {

	/**
	 * Format of the date strings exchanged with the server, e.g. "2024-03-07T14:05:09".
	 */
	private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public static boolean isBlank(String str) {
		// trim drops every char up to ' ', so "  " and "\t\n" count as blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, e.g. in airplane mode.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Today as yyyyMMdd, the date prefix of the login and tracking payloads.
	 */
	public static String getYYYYMMDD() {
		// Locale.US keeps the digits ASCII in any device language; a new formatter each call
		// because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss", the firstAccess value of content tracking.
	 */
	public static String Date2String4ContentTracking() {
		// Uses the device time zone, like the other formatters here.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * The "last updated" text of the pull-to-refresh lists.
	 */
	public static String DateConvertor(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
	}

	public static String getDateInISOFormat(Date date) {
		return new SimpleDateFormat(ISO_FORMAT, Locale.US).format(date);
	}

	/**
	 * An ISO date string shown as e.g. "07 Mar 2024, 02:05 PM"; text that does not parse is
	 * returned as it is.
	 */
	public static String getDateTimeDescByISOStr(Context context, String isoStr) {
		try {
			// parse reads from the start and ignores trailing text, so "2024-03-07T14:05:09.123"
			// parses with the fraction dropped.
			Date date = new SimpleDateFormat(ISO_FORMAT, Locale.US).parse(isoStr);
			// Locale.US keeps "Mar" and "PM" in English whatever the device language.
			return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date);
		} catch (ParseException e) {
			return isoStr;
		}
	}

	public static int getAppVersion(Context context) {
		try {
			// The app's own package always exists, so this catch is not expected to run.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The role number stored at login, as text.
	 */
	public static String getRole(Context context) {
		// "0" when no role has been stored.
		return context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("role", "0");
	}

	/**
	 * The folder downloads are saved in, with a trailing separator: <external storage>/asknlearn/.
	 */
	public static String getAPPFileDirPath() {
		// Callers append a bare file name.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "asknlearn" + File.separator;
	}

	/**
	 * Whether a file of that name has been downloaded.
	 */
	public static boolean isFileExist(String filename) {
		return new File(getAPPFileDirPath() + filename).exists();
	}

	/**
	 * The extension without the dot, e.g. "pdf" for "notes.pdf".
	 */
	public static String getFileExt(String filename) {
		// With no dot the whole name comes back: "README" gives "README"; "a.tar.gz" gives "gz".
		return filename.substring(filename.lastIndexOf('.') + 1);
	}

	/**
	 * The last segment of a path or URL, e.g. "b.pdf" for "a/b.pdf".
	 */
	public static String getFilename(String path) {
		// With no '/' the whole string comes back; a query stays attached: "a/b.pdf?x=1" gives
		// "b.pdf?x=1".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	// Lessons, mobile projects, homework upload and courses

	/**
	 * Extensions of the resource files the lesson and course screens download and open.
	 */
	private static final List<String> DOWNLOAD_EXTS = Arrays.asList("pdf", "mp3", "m4a", "wav", "mp4", "m4v", "mov",
			"3gp", "wmv", "jpg", "jpeg", "png", "tiff", "tif", "gif", "bmp", "doc", "docx", "txt", "xlsx", "xls", "csv",
			"pptx", "ppt");

	public static Date getDateByISOString(String isoStr) throws ParseException {
		return new SimpleDateFormat(ISO_FORMAT, Locale.US).parse(isoStr);
	}

	/**
	 * An ISO date string as a Date; null if it does not parse.
	 */
	public static Date convertISODate2Nor(String isoStr) {
		try {
			return getDateByISOString(isoStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Whether the url names a file the app downloads, judged by its extension.
	 */
	public static boolean isDownloadResource(String url) {
		String name = getFilename(url);
		// The dot check is needed because getFileExt returns the whole name when there is none.
		// "docs/Notes.PDF" matches; "b.pdf?x=1" does not.
		return name.contains(".") && DOWNLOAD_EXTS.contains(getFileExt(name).toLowerCase(Locale.US));
	}

	public static boolean isValidURL(String url) {
		// The whole string must be a URL, not just contain one.
		return Patterns.WEB_URL.matcher(url).matches();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isSDExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Now as "yyyyMMdd_HHmmss", for the names of captured photos and videos.
	 */
	public static String getFileNameByDate() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	/**
	 * The last segment of a path without its extension, e.g. "b" for "a/b.jpg".
	 */
	public static String getFilenameWithoutExt(String path) {
		String name = getFilename(path);
		// "a/.hidden" gives an empty name.
		return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/**
	 * The photo at path, scaled down to at most about 512 pixels a side for thumbnails.
	 */
	public static Bitmap getPhotoBtm(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the size, not the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// A 3000x2000 photo goes 3000, 1500, 750, 375, so inSampleSize is 8 and it decodes at
		// about 375x250.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 512) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A frame of the video file the uri points at; null if none can be read.
	 */
	public static Bitmap getVideoBtm(Uri uri) {
		// Only the uri's path is used, so the uri must point at a file, not at a content provider.
		return ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
	}

	/**
	 * The file:// uri of the media file a content:// uri stands for.
	 */
	public static Uri convertContentUri2SDCardUri(Context context, Uri contentUri) {
		// The uri must resolve to a row with a DATA path; the first row is taken.
		Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns.DATA },
				null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		cursor.close();
		return Uri.fromFile(new File(path));
	}

	// Blogs

	/**
	 * The image at path decoded at the largest power-of-two reduction that still keeps it at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// For 4000x3000 and 1000x750 the size goes 2, then 4 (1000x750 still fits); 8 would give
		// 500x375, so it stops at 4.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The bitmap turned upright for an EXIF orientation value; the bitmap itself for "normal" or an
	 * unknown value.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setScale(1, -1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.setRotate(90);
			// Rotates first, then mirrors; the two steps in the other order give a different
			// result.
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.setRotate(-90);
			break;
		default:
			return bitmap;
		}
		// Returns a new bitmap; the one passed in is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
