// Stand-in for the upload-progress listener of an httpmime add-on (not part of httpmime 4.5):
// told the number of bytes written so far while an entity streams.
package org.apache.http.entity.mime;

public interface ProgressListener {
    void transferred(long num);
}
