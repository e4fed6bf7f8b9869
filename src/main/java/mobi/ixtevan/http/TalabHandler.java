package mobi.ixtevan.http;

import java.io.Serializable;

import org.apache.http.HttpResponse;

/**
 * Turns an HTTP response into a Response (code, headers, body), reporting download progress to
 * the listener if given.
 */
public interface TalabHandler<T extends Serializable> {
	/**
	 * downloadListener may be null, in which case no progress is reported.
	 */
	public Response<T> handleResponse(HttpResponse response, Talab.ProgressListener downloadListener) throws Exception;
}
