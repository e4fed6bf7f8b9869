/*
 * Holds a handled reply's status code, headers and typed body, and can be serialized.
 */
package mobi.ixtevan.http;

import java.io.Serializable;
import java.util.HashMap;

public class Response<T extends Serializable> implements Serializable {
	private static final long serialVersionUID = -6550885468910213364L;

	public int code;
	public HashMap<String, String> headers;
	public T response;
}
