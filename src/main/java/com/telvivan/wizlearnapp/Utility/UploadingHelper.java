/*
 * Passes bytes through to an OutputStream while reporting a running byte total to a
 * ProgressListener after each range write. Whole-array writes reach that counting path through
 * FilterOutputStream, while single-byte writes pass on without being counted.
 */
package com.telvivan.wizlearnapp.Utility;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadingHelper extends DataOutputStream {

    private final ProgressListener progressListener;
    private long transferred;

    public UploadingHelper(OutputStream outputStream, ProgressListener progressListener) {
        super(outputStream);
        this.progressListener = progressListener;
        this.transferred = 0;
    }

    /**
     * The listener gets the cumulative total, not this chunk's length, and only after the bytes
     * were written without an exception.
     */
    public void write(byte[] buffer, int offset, int len) throws IOException {
        super.write(buffer, offset, len);
        transferred += len;
        progressListener.transferred(transferred);
    }

    public void write(int oneByte) throws IOException {
        super.write(oneByte);
    }

    public void write(byte[] buffer) throws IOException {
        super.write(buffer);
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
