// Stand-in for the httpmime progress add-on's ProgressMultipartEntity: a MultipartEntity that
// reports upload progress while it is written.
package org.apache.http.entity.mime;

import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener mListener;

    public ProgressMultipartEntity(ProgressListener listener) {
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new ProgressOutputStream(out, mListener));
    }
}
