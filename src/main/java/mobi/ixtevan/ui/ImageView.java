/*
 * Shows a picture fetched over HTTP, through a cache shared by every instance in the process.
 * setImageUrl shows a cached bitmap at once, or else downloads it on a new daemon thread. The
 * result is cached and posted to the main thread, where it is shown only if this view's last
 * requested URL still matches.
 */
package mobi.ixtevan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that shows a picture loaded from a URL. Loading runs on its own thread; the current
 * picture stays when loading fails or a newer URL was set meanwhile.
 */
public class ImageView extends android.widget.ImageView {

	/**
	 * Decoded pictures by URL, limited to an eighth of the heap.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Entries are counted in bytes to match the byte limit: a 64 MB heap allows 8 MB of
			// bitmaps.
			return value.getByteCount();
		}
	};

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mUrl;

	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setImageUrl(final String url) {
		// A null or empty URL keeps both the current picture and the last URL, so a download still
		// running for that URL will still be shown.
		if (url == null || url.length() == 0) {
			return;
		}
		mUrl = url;
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				sCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A later setImageUrl changes mUrl, so an older download is cached but not
						// shown.
						if (url.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}, "ImageView-load");
		thread.setDaemon(true);
		thread.start();
	}

	private static Bitmap load(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data that is not an image, which leaves the view
				// as it was.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
