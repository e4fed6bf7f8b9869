// Part of the stand-in httpmime progress add-on: a stream that counts the bytes written through
// it and reports the running total to a ProgressListener.
package org.apache.http.entity.mime;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ProgressOutputStream extends FilterOutputStream {

    private final ProgressListener mListener;
    private long mTransferred;

    ProgressOutputStream(OutputStream out, ProgressListener listener) {
        super(out);
        mListener = listener;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        report(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        report(len);
    }

    private void report(long count) {
        mTransferred += count;
        if (mListener != null) {
            mListener.transferred(mTransferred);
        }
    }
}
