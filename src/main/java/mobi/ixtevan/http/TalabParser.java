/*
 * Reads a Response after execution; any exception thrown makes executeSync return null.
 */
package mobi.ixtevan.http;

import java.io.Serializable;

public interface TalabParser<T extends Serializable> {
	public void parse(Talab<T> talab, Response<T> response) throws Exception;
}
