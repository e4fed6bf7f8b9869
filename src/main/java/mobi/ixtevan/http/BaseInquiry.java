/*
 * Runs one HTTP exchange on an AsyncTask. The six-argument run stores the request, handler,
 * parser, client and listeners, then starts the task. doInBackground passes them to the request's
 * executeSync off the UI thread and returns its parser, or null on failure.
 */
package mobi.ixtevan.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.io.Serializable;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.AbstractHttpClient;

public class BaseInquiry<T extends Serializable> extends AsyncTask<NameValuePair, String, TalabParser<T>> implements TalabRunner<T> {
	private TalabHandler<T> handler;
	private Talab<T> talab;
	private TalabParser<T> parser;
	private AbstractHttpClient mProvider;
	private Talab.ProgressListener uploadListener;
	private Talab.ProgressListener downloadListener;

	public BaseInquiry() {
		talab = new TalabImpl<T>();
	}

	public Talab<T> getTalab() {
		return talab;
	}

	@Override
	protected TalabParser<T> doInBackground(NameValuePair... params) {
		return talab.executeSync(handler, parser, mProvider, uploadListener, downloadListener);
	}

	@SuppressLint({ "NewApi", "NewApi" })
	public void run(NameValuePair... params) {
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
		// is used there to let requests run in parallel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			execute(params);
		} else {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

	@Override
	public void run(Talab<T> talab, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient mProvider, Talab.ProgressListener uploadListener, Talab.ProgressListener downloadListener) {
		this.talab = talab;
		this.handler = handler;
		this.parser = parser;
		this.mProvider = mProvider;
		this.uploadListener = uploadListener;
		this.downloadListener = downloadListener;
		// This resolves to the varargs run with no parameters; doInBackground ignores them and
		// reads only the fields set above.
		run();
	}

}
