/*
 * Converts an Apache HttpClient response into a string Response carrying the status code, a flat
 * header map and the decoded body.
 */
package mobi.ixtevan.http.handler;

import java.util.HashMap;

import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabHandler;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class StringHandler implements TalabHandler<String> {

	private String mEncoding;

	public StringHandler(String encoding) {
		mEncoding = encoding;
	}

	public StringHandler() {
		this("UTF-8");
	}

	@Override
	public Response<String> handleResponse(HttpResponse response, Talab.ProgressListener listener) throws Exception {
		Response<String> r = new Response<String>();
		r.code = response.getStatusLine().getStatusCode();
		Header[] allHeaders = response.getAllHeaders();
		HashMap<String, String> h = new HashMap<String, String>();
		for (int i = 0; i < allHeaders.length; i++) {
			// Repeated header names keep only the last value.
			h.put(allHeaders[i].getName(), allHeaders[i].getValue());
		}
		r.headers = h;
		// A response without an entity yields a null body; mEncoding is only the fallback charset
		// used when the entity declares none.
		r.response = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), mEncoding);
		return r;
	}

}
