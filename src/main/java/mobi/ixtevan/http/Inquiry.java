/*
 * Adds an optional listener to BaseInquiry, called on the UI thread before and after the request.
 * A null result, which executeSync returns on any exception, is reported as an error.
 */
package mobi.ixtevan.http;

import java.io.Serializable;

public class Inquiry<T extends Serializable> extends BaseInquiry<T> {
	private InquiryListener<T> mListener;

	public final Inquiry<T> setListener(InquiryListener<T> listener) {
		this.mListener = listener;
		return this;
	}

	protected InquiryListener<T> getListener() {
		return mListener;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onRequestStart(this);
		}
	}

	@Override
	protected final void onPostExecute(TalabParser<T> result) {
		super.onPostExecute(result);
		if (mListener != null) {
			if (result == null) {
				mListener.onRequestError(this);
			} else {
				mListener.onRequestDone(this, result);
			}
		}
	}
}
