package mobi.ixtevan.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same URL-loading ImageView, under the name the action and carousel items use.
 */
public class FFImageView extends ImageView {

	/**
	 * Adds nothing to ImageView. The constructors only mirror it.
	 */
	public FFImageView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this (Context, AttributeSet) form.
	 */
	public FFImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FFImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
