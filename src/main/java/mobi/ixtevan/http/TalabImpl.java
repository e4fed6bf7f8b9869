/*
 * Stores a request's URL, method, parameters, files, headers and body, then sends them with Apache
 * HttpClient. executeSync passes the stored state to the static request method. That method
 * validates it, builds a GET, a multipart or raw-body POST, or a JSON POST, adds headers, executes
 * it on the given client and lets the handler turn the reply into a Response. The Response is
 * kept, logged and given to the parser; any exception is stored for getException and yields null.
 * executeAsync instead hands the request to a runner, whose background task calls executeSync.
 */
package mobi.ixtevan.http;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ixtevan.logging.L;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.ProgressFileEntity;
import org.apache.http.entity.mime.ProgressMultipartEntity;
import org.apache.http.entity.mime.ProgressStringEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class TalabImpl<T extends Serializable> implements Talab<T> {
	private static final long serialVersionUID = 7136610765943225754L;

	private Response<T> mResponse;
	private Exception mException;
	private String mUrl;
	private int mType;
	private HashMap<String, Object> mParams;
	private HashMap<String, FileParam> mFiles;
	private HashMap<String, String> mHeaders;
	private String mBody;
	private File mBodyFile;
	private String mBodyFileContentType;
	/**
	 * Chooses between mBody and mBodyFile. Each setBody overload sets this flag, so the last call
	 * wins even though the other field keeps its value.
	 */
	private boolean mBodyTypeIsFile;

	public final TalabImpl<T> setUrl(String url) {
		this.mUrl = url;
		return this;
	}

	/**
	 * Only post and get, in any letter case, are recognised. A null or any other string leaves the
	 * method unchanged, and this overload cannot select TYPE_POST_JSON.
	 */
	public final TalabImpl<T> setMethod(String method) {
		if (method != null && method.equalsIgnoreCase("post")) {
			this.mType = TalabImpl.TYPE_POST;
		} else if (method != null && method.equalsIgnoreCase("get")) {
			this.mType = TalabImpl.TYPE_GET;
		}
		return this;
	}

	public final TalabImpl<T> setMethod(int method) {
		this.mType = method;
		return this;
	}

	public final TalabImpl<T> setBody(String body) {
		this.mBody = body;
		this.mBodyTypeIsFile = false;
		return this;
	}

	public final TalabImpl<T> setBody(File body) {
		this.mBodyFile = body;
		this.mBodyFileContentType = null;
		this.mBodyTypeIsFile = true;
		return this;
	}

	public final TalabImpl<T> setBody(File body, String contentType) {
		this.mBodyFile = body;
		this.mBodyFileContentType = contentType;
		this.mBodyTypeIsFile = true;
		return this;
	}

	public final TalabImpl<T> addParam(String key, Object value) {
		if (this.mParams == null) {
			this.mParams = new HashMap<String, Object>();
		}
		this.mParams.put(key, value);
		return this;
	}

	public final TalabImpl<T> addFile(String key, File file) {
		return addFile(key, file, null, null, null);
	}

	public final TalabImpl<T> addFile(String key, File file, String mimeType) {
		return addFile(key, file, mimeType, null, null);
	}

	public final TalabImpl<T> addFile(String key, File file, String mimeType, String charset) {
		return addFile(key, file, mimeType, charset, null);
	}

	/**
	 * A missing MIME type becomes application/octet-stream, while filename and charset may stay
	 * null. Files are keyed like parameters, so reusing a key replaces the earlier file.
	 */
	public final TalabImpl<T> addFile(String key, File file, String mimeType, String charset, String filename) {
		if (this.mFiles == null) {
			this.mFiles = new HashMap<String, FileParam>();
		}
		if (mimeType == null) {
			mimeType = "application/octet-stream";
		}
		this.mFiles.put(key, new FileParam(file, filename, mimeType, charset));
		return this;
	}

	public final TalabImpl<T> addHeader(String key, String value) {
		if (this.mHeaders == null) {
			this.mHeaders = new HashMap<String, String>();
		}
		this.mHeaders.put(key, value);
		return this;
	}

	/**
	 * These read the Response stored by executeSync, so they throw a NullPointerException until an
	 * execution has stored one.
	 */
	public final int getResponseCode() {
		return this.mResponse.code;
	}

	public final HashMap<String, String> getResponseHeaders() {
		return this.mResponse.headers;
	}

	public final T getResponse() {
		return this.mResponse.response;
	}

	public final Exception getException() {
		return this.mException;
	}

	protected final String getUrl() {
		if (mUrl == null) {
			throw new RuntimeException("Trying to run a RequestTask without setting a Url. Call setUrl");
		}
		return this.mUrl;
	}

	/**
	 * Zero is the field's default, so an unset method fails here while the request is being built
	 * instead of being sent.
	 */
	protected int getMethod() {
		if (mType == 0) {
			throw new RuntimeException("Trying to run a RequestTask without setting a method. Call setMethod");
		}
		return this.mType;
	}

	protected final String getBody() {
		return this.mBody;
	}

	protected final File getBodyFile() {
		return mBodyFile;
	}

	protected final String getBodyFileContentType() {
		return mBodyFileContentType;
	}

	protected final boolean isBodyFile() {
		return mBodyTypeIsFile;
	}

	protected final HashMap<String, Object> getParameters() {
		return mParams;
	}

	protected final HashMap<String, FileParam> getFiles() {
		return this.mFiles;
	}

	protected final HashMap<String, String> getRequestHeaders() {
		return this.mHeaders;
	}

	@Override
	public final TalabParser<T> executeSync(TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient mProvider, Talab.ProgressListener uploadListener,
			Talab.ProgressListener downloadListener) {
		try {
			// Every getter runs at execution time, so changes made after building but before
			// running are included. If the URL or method is unset, the getters throw, and the
			// catch below handles it.
			mResponse = request(getUrl(), handler, getParameters(), getFiles(), getBody(), getBodyFile(), getBodyFileContentType(), isBodyFile(), getRequestHeaders(),
					getMethod(), mProvider, uploadListener, downloadListener);
			if (mResponse != null) {
				L.i(mResponse);
			} else
				L.i("NULL");
			// The parser receives the Response even when the handler returned null.
			parser.parse(this, mResponse);
		} catch (Exception e) {
			// Any failure, whether validation, network or parsing, is kept for getException and
			// signalled by a null result, which Inquiry reports as an error.
			L.i(e);
			mException = e;
			return null;
		}
		return parser;
	}

	/**
	 * Appends the parameters as a form-encoded query, using & when the URL already has a ?.
	 * Example: /p?a=1 with b = "x y" becomes /p?a=1&b=x+y. Pairs follow the map's iteration order,
	 * each value must be non-null because toString is called on it, and with no parameters the URL
	 * is returned unchanged.
	 */
	private static String formatUrl(String url, HashMap<String, Object> params) {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		if (params != null) {
			for (String key : params.keySet()) {
				listParams.add(new BasicNameValuePair(key, params.get(key).toString()));
			}
		}

		if (listParams != null && listParams.size() > 0) {
			StringBuilder sb = new StringBuilder(url);
			if (!url.contains("?")) {
				sb.append('?');
			} else {
				sb.append("&");
			}

			sb.append(URLEncodedUtils.format(listParams, "utf-8"));
			url = sb.toString();
		}
		return url;
	}

	public static final <T extends Serializable> Response<T> request(String url, TalabHandler<T> handler, HashMap<String, Object> params, HashMap<String, FileParam> files,
			String body, File bodyFile, String bodyFileContentType, boolean bodyIsFile, HashMap<String, String> headers, int httpMethod, AbstractHttpClient httpClient,
			Talab.ProgressListener uploadListener, Talab.ProgressListener downloadListener) throws Exception {
		HttpUriRequest request;

		// A string body and files are mutually exclusive, and GET may carry neither; both checks
		// run before any request object exists.
		if (files != null && files.size() > 0 && body != null) {
			throw new ClientProtocolException("Can not set files in request and body at the same time.");
		}
		if ((body != null || (files != null && files.size() > 0)) && httpMethod == TalabImpl.TYPE_GET) {
			throw new ClientProtocolException("Can not send files or body using GET method.");
		}

		HttpPost tempHttpPost;

		switch (httpMethod) {
		case TYPE_GET:
			url = formatUrl(url, params);
			L.d(url);
			request = new HttpGet(url);
			break;
		case TYPE_POST:
			HttpEntity entity;
			MultipartEntity multipart;
			// With a body, the parameters move into the query string. The body is sent as a file
			// entity or a UTF-8 string entity, wrapped in a progress-reporting entity when an
			// upload listener is given.
			if (body != null || bodyFile != null) {
				if (uploadListener == null) {
					if (bodyIsFile) {
						entity = new FileEntity(bodyFile, bodyFileContentType);
					} else {
						entity = new StringEntity(body, HTTP.UTF_8);
					}
				} else {
					if (bodyIsFile) {
						entity = new ProgressFileEntity(bodyFile, bodyFileContentType, uploadListener);
					} else {
						entity = new ProgressStringEntity(body, uploadListener);
					}
				}
				url = formatUrl(url, params);
				L.d(url);
				tempHttpPost = new HttpPost(url);
			} else {
				// Without a body, parameters become UTF-8 text parts and files become file parts
				// of one multipart entity.
				if (uploadListener == null) {
					multipart = new MultipartEntity();
				} else {
					multipart = new ProgressMultipartEntity(uploadListener);
				}
				tempHttpPost = new HttpPost(url);
				if (params != null && params.size() > 0) {
					for (String key : params.keySet()) {
						multipart.addPart(key, new StringBody(params.get(key).toString(), Charset.forName(HTTP.UTF_8)));
					}
				}
				if (files != null && files.size() > 0) {
					for (String key : files.keySet()) {
						multipart.addPart(key, files.get(key).toFileBody());
					}
				}
				entity = multipart;
			}
			// The total length is reported before sending, so the listener can scale the progress
			// it later receives.
			if (uploadListener != null) {
				uploadListener.max(entity.getContentLength());
			}
			tempHttpPost.setEntity(entity);
			request = tempHttpPost;
			break;
		case TYPE_POST_JSON:
			HttpEntity jsonEntity;
			JSONObject jsonBody;

			// Only the parameter map is sent, as a JSON object; files and the body are not used in
			// this branch.
			jsonBody = new JSONObject(params);

			if (uploadListener == null) {
				jsonEntity = new StringEntity(jsonBody.toString(), HTTP.UTF_8);
			} else {
				jsonEntity = new ProgressStringEntity(jsonBody.toString(), uploadListener);
			}

			tempHttpPost = new HttpPost(url);
			L.d(url);
			L.d(jsonBody.toString());
			if (uploadListener != null) {
				uploadListener.max(jsonEntity.getContentLength());
			}
			tempHttpPost.setEntity(jsonEntity);
			request = tempHttpPost;
			// This header is set before the custom ones. addHeader does not replace existing
			// headers, so a custom Content-Type would be sent as a second header.
			request.addHeader("Content-Type", "application/json");
			break;
		default:
			throw new ClientProtocolException("Unknown TYPE! Use TYPE_GET or TYPE_POST");
		}

		if (headers != null && headers.size() != 0) {
			for (String key : headers.keySet()) {
				request.addHeader(key, headers.get(key));
			}
		}

		HttpResponse response = httpClient.execute(request);
		// The handler receives the raw reply and the download listener and builds the Response
		// that executeSync stores.
		return handler.handleResponse(response, downloadListener);
	}

	/**
	 * Older path taking pair lists. GET appends the pairs to the query, POST sends them as a
	 * URL-encoded UTF-8 form, and the ResponseHandler produces the result directly.
	 */
	public static final <R> R requestold(String url, ResponseHandler<R> handler, List<NameValuePair> params, List<NameValuePair> headers, int httpMethod,
			AbstractHttpClient httpClient) throws ClientProtocolException, IOException {
		HttpUriRequest request;
		switch (httpMethod) {
		case TYPE_GET:
			if (params != null && params.size() > 0) {
				if (!url.contains("?")) {
					url += "?";
				} else {
					url += "&";
				}
				url += URLEncodedUtils.format(params, "utf-8");
			}

			request = new HttpGet(url);
			break;
		case TYPE_POST:
			request = new HttpPost(url);
			if (params != null && params.size() > 0) {
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			break;
		default:
			throw new ClientProtocolException("Unknown TYPE! Use TYPE_GET or TYPE_POST");
		}

		if (headers != null && headers.size() != 0) {
			for (int i = 0; i < headers.size(); i++) {
				request.addHeader(headers.get(i).getName(), headers.get(i).getValue());
			}
		}
		// Replaces the client's retry handler with one that never retries; the change stays on
		// that client for later requests.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		return httpClient.execute(request, handler);
	}

	/**
	 * Holds one file part's settings until the multipart entity is built.
	 */
	private static class FileParam implements Serializable {
		private static final long serialVersionUID = 68607590521379744L;

		public File file;
		public String filename;
		public String mimeType;
		public String charset;

		public FileParam(File file, String filename, String mimeType, String charset) {
			this.file = file;
			this.filename = filename;
			this.mimeType = mimeType;
			this.charset = charset;
		}

		public ContentBody toFileBody() {
			return new FileBody(file, filename, mimeType, charset);
		}
	}

	/**
	 * With BaseInquiry as the runner, the arguments are stored and its task is started, and the
	 * task's background step calls executeSync on this object.
	 */
	@Override
	public void executeAsync(TalabRunner<T> runner, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient mProvider, Talab.ProgressListener uploadListener,
			Talab.ProgressListener downloadListener) {
		runner.run(this, handler, parser, mProvider, uploadListener, downloadListener);
	}
}
