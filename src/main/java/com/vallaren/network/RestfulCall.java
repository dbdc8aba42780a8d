package com.vallaren.network;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs HTTP requests on a background thread; the listener is called on that thread.
 */
public class RestfulCall {

    private static RestfulCall instance = null;

    public static RestfulCall getInstance() {
        if (instance == null) {
            instance = new RestfulCall();
        }
        return instance;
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
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        body.write(buffer, 0, len);
                    }
                    is.close();
                    listener.onComplete(body.toString("UTF-8"), null);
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
