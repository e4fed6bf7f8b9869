/*
 * Parser that does nothing, leaving the response exactly as the handler produced it.
 */
package mobi.ixtevan.http.handler;

import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;

public class StringParser implements TalabParser<String> {

	@Override
	public void parse(Talab<String> talab, Response<String> response) {
	}

}
