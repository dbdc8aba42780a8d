package com.vallaren.network;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A RequestListener that ignores failures, so callers only write onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {

    /**
     * All three handlers do nothing. Override one to learn about that failure, since otherwise it
     * passes silently.
     */
    @Override
    public void onIOException(IOException e, Object state) {
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
    }

    @Override
    public void onIllegalStateException(IllegalStateException e, Object state) {
    }
}
