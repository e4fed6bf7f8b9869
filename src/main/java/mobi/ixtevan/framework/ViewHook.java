package mobi.ixtevan.framework;

import android.view.View;

/**
 * Called for views reported through Foo.View.onCreate.
 */
public interface ViewHook {

	/**
	 * Receives the root view that was reported, such as a screen's full layout or a fragment's
	 * inflated view.
	 */
	void onViewCreated(View view);
}
