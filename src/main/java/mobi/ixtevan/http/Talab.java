/*
 * Describes one HTTP request as a chainable builder: the setters and add methods return the same
 * object, and executeSync or executeAsync sends it. The response getters read what the last
 * execution stored. The method constants choose GET with parameters in the query, POST as a form
 * or raw body, or POST with a JSON body.
 */
package mobi.ixtevan.http;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.http.impl.client.AbstractHttpClient;

public interface Talab<T extends Serializable> extends Serializable {
	public Talab<T> setUrl(String url);
	public Talab<T> setMethod(String method);
	public Talab<T> setMethod(int method);
	public Talab<T> setBody(String body);
	public Talab<T> setBody(File body);
	public Talab<T> setBody(File body, String contentType);
	public Talab<T> addParam(String key, Object value);
	public Talab<T> addFile(String key, File file);
	public Talab<T> addFile(String key, File file, String mimeType);
	public Talab<T> addFile(String key, File file, String mimeType, String charset);
	public Talab<T> addFile(String key, File file, String mimeType, String charset, String filename);
	public Talab<T> addHeader(String key, String value);
	public void executeAsync(TalabRunner<T> runner, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient mProvider, ProgressListener uploadListener, ProgressListener downloadListener);
	public TalabParser<T> executeSync(TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient mProvider, ProgressListener uploadListener, ProgressListener downloadListener);

	public static final int TYPE_GET = 1;
	public static final int TYPE_POST = 2;
	public static final int TYPE_POST_JSON = 3;
	public int getResponseCode();
	public HashMap<String, String> getResponseHeaders();
	public T getResponse();
	public Exception getException();

	/**
	 * Adds max, which receives the total entity length before upload so progress can be measured
	 * against it.
	 */
	public interface ProgressListener extends org.apache.http.entity.mime.ProgressListener {
		public void max(long max);
	}
}
