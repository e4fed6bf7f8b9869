/*
 * Callbacks an Inquiry makes around one request: start, failure, or success with its parser.
 */
package mobi.ixtevan.http;

import java.io.Serializable;

public interface InquiryListener<T extends Serializable> {
	void onRequestStart(Inquiry<T> serviceCall);

	void onRequestError(Inquiry<T> serviceCall);

	void onRequestDone(Inquiry<T> serviceCall, TalabParser<T> parser);
}
