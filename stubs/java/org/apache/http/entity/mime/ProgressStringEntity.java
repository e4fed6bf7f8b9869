// Stand-in for the httpmime progress add-on's ProgressStringEntity: a StringEntity that reports
// upload progress while it is written.
package org.apache.http.entity.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class ProgressStringEntity extends StringEntity {

    private final ProgressListener mListener;

    public ProgressStringEntity(String body, ProgressListener listener) throws UnsupportedEncodingException {
        super(body);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new ProgressOutputStream(out, mListener));
    }
}
