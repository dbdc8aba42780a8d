package com.vallaren.network;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each request ends in exactly one of these callbacks. The state object passed in by the caller is
 * handed back unchanged so the listener can tell which request finished.
 */
public interface RequestListener {
    /**
     * Called when a request completes with the given response.
     */
    void onComplete(String response, Object state);

    /**
     * Called when a request has a network or request error.
     */
    void onIOException(IOException e, Object state);

    /**
     * Called when a request fails because the requested resource is invalid or does not exist.
     */
    void onFileNotFoundException(FileNotFoundException e, Object state);

    /**
     * Called if the request incorrectly called an API.
     */
    void onIllegalStateException(IllegalStateException e, Object state);
}
