package com.vallaren.network;

import android.os.Bundle;

import com.telvivan.wizlearnapp.Utility.UploadingHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runs HTTP requests (GETs, form posts and file uploads) on a background thread; the listener is
 * called on that thread.
 */
public class RestfulCall {

    /**
     * Told how far an upload has got, in percent, under the uploaded file's name; the first call
     * (0) comes before any byte is sent.
     */
    public interface UpdateNotificationProgress {
        void onUpdateNotiPro(int progress, String filename);
    }

    private static final String BOUNDARY = "----RestfulCallBoundary7MA4YWxkTrZu0gW";

    private static RestfulCall instance = null;
    private UpdateNotificationProgress progressListener;

    public static RestfulCall getInstance() {
        if (instance == null) {
            instance = new RestfulCall();
        }
        return instance;
    }

    /**
     * A call of its own, so that each upload reports its progress to its own listener.
     */
    public static RestfulCall getNewInstance() {
        return new RestfulCall();
    }

    public void setListener(UpdateNotificationProgress progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Sends params with the given method as a form; with a file, as multipart/form-data with the
     * params as text parts and the file in part "file" named filename + extension, its progress
     * going to the listener set by setListener. params is copied before this returns, so the
     * caller may change it at once.
     */
    public void request(final String url, Bundle params, final String method, final UploadFile file,
            final RequestListener listener) {
        // LinkedHashMap keeps the Bundle's key order, so fields go out in that order. getString
        // gives null for a value that is not a String.
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String key : params.keySet()) {
            fields.put(key, params.getString(key));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Locale.US keeps casing from depending on the device locale. Under a Turkish
                    // locale, "get" would not become "GET".
                    connection.setRequestMethod(method.toUpperCase(Locale.US));
                    connection.setDoOutput(true);
                    if (file == null) {
                        StringBuilder form = new StringBuilder();
                        for (Map.Entry<String, String> field : fields.entrySet()) {
                            if (form.length() > 0) {
                                form.append('&');
                            }
                            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
                        }
                        byte[] body = form.toString().getBytes("UTF-8");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        // The body is streamed with this exact length declared, so the bytes
                        // written must match body.length exactly.
                        connection.setFixedLengthStreamingMode(body.length);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    } else {
                        sendMultipart(connection, fields, file);
                    }
                    // HttpURLConnection throws FileNotFoundException here on a 404. That is why
                    // its catch must stay ahead of the IOException one.
                    listener.onComplete(read(connection.getInputStream()), null);
                } catch (FileNotFoundException e) {
                    listener.onFileNotFoundException(e, null);
                } catch (IOException e) {
                    listener.onIOException(e, null);
                } catch (IllegalStateException e) {
                    listener.onIllegalStateException(e, null);
                }
            }
        }).start();
    }

    private void sendMultipart(HttpURLConnection connection, Map<String, String> fields, final UploadFile file)
            throws IOException {
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(field.getKey())
                    .append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
        }
        head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getFilename()).append(file.getExtType())
                .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        byte[] headBytes = head.toString().getBytes("UTF-8");
        byte[] tailBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
        // getPath() is a File, so length() is its size in bytes. This total must equal every byte
        // written below, or the fixed-length stream fails. The file must not change while it is
        // sent.
        final long total = headBytes.length + file.getPath().length() + tailBytes.length;

        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        connection.setFixedLengthStreamingMode(total);
        if (progressListener != null) {
            // The 0 goes out before the output stream is opened, so the listener can show the
            // upload as started before any connection wait.
            progressListener.onUpdateNotiPro(0, file.getFilename());
        }
        UploadingHelper out = new UploadingHelper(connection.getOutputStream(), new UploadingHelper.ProgressListener() {
            private int reported = 0;

            @Override
            public void transferred(long num) {
                // For example, a 2,000-byte total with 500 sent gives 25.
                int percent = (int) (num * 100 / total);
                // reported only grows, so each percent reaches the listener at most once and never
                // goes back.
                if (percent > reported && progressListener != null) {
                    reported = percent;
                    progressListener.onUpdateNotiPro(percent, file.getFilename());
                }
            }
        });
        // The order head, file, then tail is what the multipart framing needs. The tail's leading
        // CRLF ends the file part.
        out.write(headBytes, 0, headBytes.length);
        InputStream in = new FileInputStream(file.getPath());
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.write(tailBytes, 0, tailBytes.length);
        out.close();
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        is.close();
        // The response is always decoded as UTF-8, whatever charset the server declares.
        return body.toString("UTF-8");
    }

    /**
     * GETs the url and hands the body to onComplete; a 404 ends in onFileNotFoundException, any
     * other failure in onIOException. No state object is given, so state is null.
     */
    public void request(final String url, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // With no method set, this is a GET. Connecting happens inside getInputStream.
                    listener.onComplete(read(connection.getInputStream()), null);
                } catch (FileNotFoundException e) {
                    listener.onFileNotFoundException(e, null);
                } catch (IOException e) {
                    listener.onIOException(e, null);
                } catch (IllegalStateException e) {
                    listener.onIllegalStateException(e, null);
                }
            }
        }).start();
    }
}
