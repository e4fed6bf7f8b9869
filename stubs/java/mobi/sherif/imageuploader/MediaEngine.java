// Replacement for the "imageuploader" MediaEngine library: starts the camera or the image picker
// for an activity and hands the resulting local image file to the activity's MediaChooseCallback.
package mobi.sherif.imageuploader;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaEngine {

    private static final int REQUEST_TAKE = 7301;
    private static final int REQUEST_CHOOSE = 7302;
    private static final String KEY_PENDING = "mobi.sherif.imageuploader.pending";

    /** Receives the outcome of performImageTake or performImageChoose. */
    public interface MediaChooseCallback {
        void onResult(MediaEngine engine, Result result);
    }

    public static class Builder {
        private final Activity mActivity;
        private final Bundle mSavedState;

        /** The activity must implement MediaChooseCallback; savedState may be null. */
        public Builder(Activity activity, Bundle savedState) {
            mActivity = activity;
            mSavedState = savedState;
        }

        public MediaEngine build() {
            MediaEngine engine = new MediaEngine(mActivity);
            if (mSavedState != null) {
                engine.mPendingPath = mSavedState.getString(KEY_PENDING);
            }
            return engine;
        }
    }

    public static class Result {
        private final String mPath;
        private final boolean mCanceled;
        private final Exception mException;

        Result(String path, boolean canceled, Exception exception) {
            mPath = path;
            mCanceled = canceled;
            mException = exception;
        }

        /** The local file path of the taken or chosen image. */
        public String getPath() {
            return mPath;
        }

        public boolean isCanceled() {
            return mCanceled;
        }

        public boolean isError() {
            return mException != null;
        }

        public Exception getException() {
            return mException;
        }
    }

    private final Activity mActivity;
    /** The file the camera was asked to write into, until its result arrives. */
    private String mPendingPath;

    private MediaEngine(Activity activity) {
        mActivity = activity;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_PENDING, mPendingPath);
    }

    public void performImageTake() {
        try {
            File file = newFile();
            mPendingPath = file.getAbsolutePath();
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Giving the ClipData ourselves keeps the platform from swapping the file Uri for a
            // MediaStore one.
            intent.setClipData(ClipData.newRawUri(null, uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mActivity.startActivityForResult(intent, REQUEST_TAKE);
        } catch (Exception e) {
            mPendingPath = null;
            deliver(new Result(null, false, e));
        }
    }

    public void performImageChoose() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            mActivity.startActivityForResult(intent, REQUEST_CHOOSE);
        } catch (Exception e) {
            deliver(new Result(null, false, e));
        }
    }

    /** Returns false for results that are not this engine's; handles and reports its own. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE && requestCode != REQUEST_CHOOSE) {
            return false;
        }
        String taken = mPendingPath;
        if (requestCode == REQUEST_TAKE) {
            mPendingPath = null;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (taken != null && requestCode == REQUEST_TAKE) {
                new File(taken).delete();
            }
            deliver(new Result(null, true, null));
            return true;
        }
        try {
            String path;
            if (requestCode == REQUEST_TAKE) {
                if (taken == null || new File(taken).length() == 0) {
                    throw new IOException("The camera returned no image");
                }
                path = taken;
            } else {
                path = copy(data == null ? null : data.getData());
            }
            deliver(new Result(path, false, null));
        } catch (Exception e) {
            deliver(new Result(null, false, e));
        }
        return true;
    }

    private String copy(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image was chosen");
        }
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        File file = newFile();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    private File newFile() throws IOException {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return File.createTempFile("IMG_", ".jpg", dir);
    }

    private void deliver(Result result) {
        ((MediaChooseCallback) mActivity).onResult(this, result);
    }
}
