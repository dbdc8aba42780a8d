/*
 * Downloads one URL on its own thread into a fixed folder on external storage, optionally
 * encrypting the bytes with Conceal as they are written. The context given to the constructor must
 * be an Activity that implements DownloadingListener. That Activity receives progress steps,
 * completion or failure on the UI thread, each tagged with the caller's position. Start the thread
 * with start(): run calls doInBackground, which opens the connection, copies the stream and ends
 * by sending a success or failure callback.
 */
package com.telvivan.wizlearnapp.Utility;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class DownloadingHelper extends Thread {
    /**
     * position is only passed back, so the listener can match each callback to its own item.
     */
    public interface DownloadingListener {
        void onDownloading(int progress, int position);

        void onDownloadCompleted(int position, boolean isEncrypted);

        void onDownloadFailed(int position);
    }

    private final String TAG = "DownloadingHelper";
    /**
     * Computed once when the class loads; every download lands directly in this folder, told apart
     * only by file name.
     */
    public static final String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "asknlearn";
    private DownloadingListener listener;
    private String url = null;
    private Context context;
    private int position = 0;
    private boolean toEncrypted;

    /**
     * The cast throws ClassCastException if the context does not implement DownloadingListener.
     * mkdir creates only the last folder level.
     */
    public DownloadingHelper(Context context, String url, int position, boolean toEncrypted) {
        this.listener = (DownloadingListener) context;
        this.context = context;
        // Stored with its last path segment percent-encoded, and the connection uses this encoded
        // form.
        this.url = SetFileNameToUnicode(url);
        this.position = position;
        this.toEncrypted = toEncrypted;
        File f = new File(fileDir);
        if (!f.exists())
            f.mkdir();
    }

    /**
     * Percent-encodes only the part after the last '/': "a/b c.pdf" becomes "a/b%20c.pdf", since a
     * '+' in a URL path is no space. If encoding fails, this returns "".
     */
    private String SetFileNameToUnicode(String fileSource) {
        String file = "";
        int lastFwdSlash = fileSource.lastIndexOf('/');
        // With no '/', lastFwdSlash is -1, so the whole string is encoded and the prefix is empty.
        String tempStringpart = fileSource.substring(lastFwdSlash + 1);
        try {
            tempStringpart = URLEncoder.encode(tempStringpart, "UTF-8").replace("+", "%20");
            file = fileSource.subSequence(0, lastFwdSlash + 1) + tempStringpart;
        } catch (UnsupportedEncodingException ex) {
        }
        return file;
    }

    /**
     * Reverses the encoding of the last segment so the saved file gets the readable name:
     * "a/b%20c.pdf" becomes "a/b c.pdf". Returns "" if decoding fails.
     */
    private String DecodeFile(String fileSource) {
        String file = "";
        int lastFwdSlash = fileSource.lastIndexOf('/');
        String tempStringpart = fileSource.substring(lastFwdSlash + 1);
        try {
            tempStringpart = URLDecoder.decode(tempStringpart, "UTF-8");
            file = fileSource.subSequence(0, lastFwdSlash + 1) + tempStringpart;
        } catch (UnsupportedEncodingException ex) {
        }
        return file;
    }

    @Override
    public void run() {
        doInBackground();
    }

    /**
     * progressInt is the next percentage threshold to report and steps by 5; progress holds the
     * latest computed percentage.
     */
    int progressInt = 5;
    double progress = 0.00;

    protected void doInBackground() {

        InputStream is = null;
        OutputStream os = null;
        try {
            int lengthOfFile = 0;
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length; the percentages are
                // then negative, the threshold test never passes and no progress is reported. A
                // length of 0 makes the division throw ArithmeticException, which the outer catch
                // reports as a failure.
                lengthOfFile = connection.getContentLength();
                is = new BufferedInputStream(url.openStream());
                // The local name comes from the decoded URL via Utils.getFilename, trimmed; an
                // existing file with that name is overwritten.
                os = new FileOutputStream(fileDir + File.separator + Utils.getFilename(DecodeFile(this.url)).trim());
            } catch (Exception ex) {
                sendCompletedStatus(false, false);
                return;
            }
            OutputStream outputStream;
            byte[] buffer;
            long total = 0;
            int count;
            if (toEncrypted) {
                Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
                // When Conceal is unavailable the download is reported as failed.
                if (!crypto.isAvailable()) {
                    sendCompletedStatus(false, false);
                    return;
                }
                outputStream = new BufferedOutputStream(os);
                // Writes go through the cipher stream, which sits on top of os. Reading the file
                // back needs the same shared-preferences key chain and the entity name
                // "asknlearn".
                outputStream = crypto.getCipherOutputStream(outputStream, new Entity("asknlearn"));
                buffer = new byte[2048];
                while ((count = is.read(buffer)) != -1) {
                    total += count;
                    progress = ((int) ((total * 100) / lengthOfFile));
                    // progressInt always stays a multiple of 5, so only the second test matters.
                    // Trace: the first chunk at 0% gives 0+5>=5, so 0 is reported and the
                    // threshold moves to 10; at 5%, 10>=10 reports and moves it to 15. If one
                    // chunk jumps to 40%, one report fires and the threshold moves only to 20, so
                    // the following chunks each report until it catches up.
                    if (progressInt % 5 == 0 && progress + 5 >= progressInt) {
                        onProgressUpdate((int) progress, position);
                        progressInt += 5;
                    }
                    outputStream.write(buffer, 0, count);
                }
                // Closing the cipher stream writes its final bytes and closes os beneath it before
                // success is reported.
                outputStream.close();
            } else {
                buffer = new byte[4096];
                while ((count = is.read(buffer)) != -1) {
                    total += count;
                    progress = ((int) ((total * 100) / lengthOfFile));
                    if (progressInt % 5 == 0 && progress + 5 >= progressInt) {
                        onProgressUpdate((int) progress, position);
                        progressInt += 5;
                    }
                    os.write(buffer, 0, count);
                }
            }
            // The callback's isEncrypted matches the request only on success; every failure passes
            // false.
            sendCompletedStatus(true, toEncrypted);
        } catch (Exception e) {
            sendCompletedStatus(false, false);
        }finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null)
                    is.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }

        }

    }


    /**
     * Posts to the Activity's UI thread, so the listener runs there and never on the download
     * thread.
     */
    private void sendCompletedStatus(final boolean isSuccess, final boolean isEncrypted) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess)
                    listener.onDownloadCompleted(position, isEncrypted);
                else
                    listener.onDownloadFailed(position);
            }
        });
    }

    /**
     * Posts nothing when listener is null.
     */
    protected void onProgressUpdate(final int progress, final int position) {
        if (listener != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloading(progress, position);
                }
            });
    }

}
