// Stand-in for the httpmime progress add-on's ProgressFileEntity: a FileEntity that reports
// upload progress while it is written.
package org.apache.http.entity.mime;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class ProgressFileEntity extends FileEntity {

    private final ProgressListener mListener;

    @SuppressWarnings("deprecation")
    public ProgressFileEntity(File file, String contentType, ProgressListener listener) {
        super(file, contentType);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new ProgressOutputStream(out, mListener));
    }
}
