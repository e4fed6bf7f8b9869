/*
 * Logs messages to the Android log under FooApplication.TAG at verbose, debug, error and info
 * levels, writing only when FooApplication.DEBUG is true. For each level, one String method holds
 * the DEBUG check and the log call. The primitive, char array and Object overloads convert with
 * String.valueOf and delegate to it, and the request overload goes through formatRequest. The
 * Throwable overload checks DEBUG itself and passes the exception's message along with the
 * exception for a stack trace.
 */
package mobi.ixtevan.logging;

import java.util.List;

import mobi.ixtevan.framework.FooApplication;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class L {

	public static void v(String msg) {
		// Overloads run String.valueOf or formatRequest before reaching this check, so that work
		// happens even when DEBUG is false.
		if (FooApplication.DEBUG) {
			android.util.Log.v(FooApplication.TAG, msg);
		}
	}

	public static void v(boolean msg) {
		v(String.valueOf(msg));
	}

	public static void v(char msg) {
		v(String.valueOf(msg));
	}

	public static void v(char[] msg) {
		v(String.valueOf(msg));
	}

	public static void v(double msg) {
		v(String.valueOf(msg));
	}

	public static void v(float msg) {
		v(String.valueOf(msg));
	}

	public static void v(int msg) {
		v(String.valueOf(msg));
	}

	public static void v(long msg) {
		v(String.valueOf(msg));
	}

	public static void v(Object msg) {
		// A null Object is logged as the text null.
		v(String.valueOf(msg));
	}

	public static void v(char[] msg, int start, int end) {
		// The third argument is passed to String.valueOf as a count, not an end index: (msg, 2, 3)
		// logs the three chars at indexes 2 to 4.
		v(String.valueOf(msg, start, end));
	}

	public static void v(String url, List<NameValuePair> nameValuePairs) {
		v(formatRequest(url, nameValuePairs));
	}

	public static void v(Throwable msg) {
		if (FooApplication.DEBUG) {
			// Log.v is given getMessage as text, which may be null, and the throwable so its stack
			// trace is appended.
			android.util.Log.v(FooApplication.TAG, msg.getMessage(), msg);
		}
	}

	public static void d(String msg) {
		if (FooApplication.DEBUG) {
			android.util.Log.d(FooApplication.TAG, msg);
		}
	}

	public static void d(boolean msg) {
		d(String.valueOf(msg));
	}

	public static void d(char msg) {
		d(String.valueOf(msg));
	}

	public static void d(char[] msg) {
		d(String.valueOf(msg));
	}

	public static void d(double msg) {
		d(String.valueOf(msg));
	}

	public static void d(float msg) {
		d(String.valueOf(msg));
	}

	public static void d(int msg) {
		d(String.valueOf(msg));
	}

	public static void d(long msg) {
		d(String.valueOf(msg));
	}

	public static void d(Object msg) {
		d(String.valueOf(msg));
	}

	public static void d(char[] msg, int start, int end) {
		d(String.valueOf(msg, start, end));
	}

	public static void d(String url, List<NameValuePair> nameValuePairs) {
		d(formatRequest(url, nameValuePairs));
	}

	public static void d(Throwable msg) {
		if (FooApplication.DEBUG) {
			android.util.Log.d(FooApplication.TAG, msg.getMessage(), msg);
		}
	}

	public static void e(String msg) {
		if (FooApplication.DEBUG) {
			android.util.Log.e(FooApplication.TAG, msg);
		}
	}

	public static void e(boolean msg) {
		e(String.valueOf(msg));
	}

	public static void e(char msg) {
		e(String.valueOf(msg));
	}

	public static void e(char[] msg) {
		e(String.valueOf(msg));
	}

	public static void e(double msg) {
		e(String.valueOf(msg));
	}

	public static void e(float msg) {
		e(String.valueOf(msg));
	}

	public static void e(int msg) {
		e(String.valueOf(msg));
	}

	public static void e(long msg) {
		e(String.valueOf(msg));
	}

	public static void e(Object msg) {
		e(String.valueOf(msg));
	}

	public static void e(char[] msg, int start, int end) {
		e(String.valueOf(msg, start, end));
	}

	public static void e(String url, List<NameValuePair> nameValuePairs) {
		e(formatRequest(url, nameValuePairs));
	}

	public static void e(Throwable msg) {
		if (FooApplication.DEBUG) {
			android.util.Log.e(FooApplication.TAG, msg.getMessage(), msg);
		}
	}

	public static void i(String msg) {
		if (FooApplication.DEBUG) {
			android.util.Log.i(FooApplication.TAG, msg);
		}
	}

	public static void i(boolean msg) {
		i(String.valueOf(msg));
	}

	public static void i(char msg) {
		i(String.valueOf(msg));
	}

	public static void i(char[] msg) {
		i(String.valueOf(msg));
	}

	public static void i(double msg) {
		i(String.valueOf(msg));
	}

	public static void i(float msg) {
		i(String.valueOf(msg));
	}

	public static void i(int msg) {
		i(String.valueOf(msg));
	}

	public static void i(long msg) {
		i(String.valueOf(msg));
	}

	public static void i(Object msg) {
		i(String.valueOf(msg));
	}

	public static void i(char[] msg, int start, int end) {
		i(String.valueOf(msg, start, end));
	}

	public static void i(String url, List<NameValuePair> nameValuePairs) {
		i(formatRequest(url, nameValuePairs));
	}

	public static void i(Throwable msg) {
		if (FooApplication.DEBUG) {
			android.util.Log.i(FooApplication.TAG, msg.getMessage(), msg);
		}
	}

	public static String formatRequest(String url, List<NameValuePair> nameValuePairs) {
		// Appends the encoded pairs with & if the url already has a ?, and with ? otherwise. For
		// example, /api/items with q=a b and n=2 gives /api/items?q=a+b&n=2, and /api/items?x=1
		// with n=2 gives /api/items?x=1&n=2. An empty list still adds the separator, so /api/items
		// gives /api/items?.
		return (url.contains("?") ? (url + "&") : (url + "?")) + URLEncodedUtils.format(nameValuePairs, "utf-8");
	}
}
