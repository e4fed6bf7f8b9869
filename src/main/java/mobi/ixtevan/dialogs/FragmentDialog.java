package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * A simple FragmentDialog that provides a storage for the users choice. This
 * way the choice can survive rotation etc.
 * 
 */
public class FragmentDialog extends DialogFragment {

	public interface Callback {
		/**
		 * Event is called when the user clicks the cancel/close button. It is
		 * not called when the user presses the back button.
		 * 
		 * @param identifier
		 *            The identifier defined in the builder. Can be used in
		 *            order to distinguish the calling activity. Use only values
		 *            other than Activity.RESULT_OK or Activity.RESULT_CANCELED.
		 */
		public void onCancel(int identifier);
	}

	protected static final int TYPE_RES = 0;
	protected static final int TYPE_STR = 1;

	/**
	 * Keys are prefixed with the class name so they do not clash with other arguments. Subclasses
	 * reuse them, so their own keys must use different names.
	 */
	protected static final String EXTRA_ID = FragmentDialog.class.getName()
			+ "id";
	protected static final String EXTRA_TYPE = FragmentDialog.class.getName()
			+ "p";
	protected static final String EXTRA_TITLE = FragmentDialog.class.getName()
			+ "t";
	protected static final String EXTRA_CANCEL = FragmentDialog.class.getName()
			+ "c";
	protected static final String EXTRA_MESSAGE = FragmentDialog.class.getName()
			+ "m";
	protected static final String EXTRA_ICON = FragmentDialog.class.getName()
			+ "i";
	/**
	 * Decides whether button callbacks go to the activity or to the parent fragment; the receiver
	 * must implement the matching Callback.
	 */
	protected static final String EXTRA_CALLER_IS_ACTIVITY = FragmentDialog.class
			.getName() + "b";

	/**
	 * This builder helps you build FragmentDialogs. It provides support for
	 * using resources. It offers one neutral button which triggers the
	 * onCancel-action.
	 * 
	 * @deprecated deprecated; use {@link BuilderString}.
	 */
	@Deprecated
	public static class Builder {

		/**
		 * -1 means unset; the dialog skips any value equal to -1.
		 */
		int title = -1;
		int cancel = -1;
		int message = -1;
		int icon = -1;
		boolean isCallerActivity;
		int id;

		public Builder(boolean isActivity, int identifier) {
			isCallerActivity = isActivity;
			id = identifier;
		}

		/**
		 * Set the title
		 * 
		 * @param titleResource
		 *            Use -1 to hide the title
		 * @return the Builder
		 */
		public Builder setTitle(int titleResource) {
			title = titleResource;
			return this;
		}

		/**
		 * Set the text on the cancel button
		 * 
		 * @param cancelResource
		 *            Use -1 to hide the button
		 * @return the Builder
		 */
		public Builder setCancel(int cancelResource) {
			cancel = cancelResource;
			return this;
		}

		/**
		 * Set the message
		 * 
		 * @param messageResource
		 *            Use -1 to hide the message
		 * @return the Builder
		 */
		public Builder setMessage(int messageResource) {
			message = messageResource;
			return this;
		}

		/**
		 * Set the icon
		 * 
		 * @param iconResource
		 *            Use -1 to hide the icon
		 * @return the Builder
		 */
		public Builder setIcon(int iconResource) {
			icon = iconResource;
			return this;
		}

		/**
		 * <p>
		 * When implementing the callback interface FragmentDialog.Callback in
		 * an activity make sure to use an identifier that neither is equal to
		 * Activity.RESULT_OK nor equal to Activity.RESULT_CANCELED.
		 * </p>
		 * 
		 * @return the new FragmentDialog
		 */
		public DialogFragment build() {
			// Goes through newInstance() and prepareBundle() so subclasses can swap the fragment
			// type and add arguments without overriding build().
			DialogFragment	f = newInstance();
			Bundle a = prepareBundle(new Bundle());
			f.setArguments(a);
			return f;
		}

		public DialogFragment buildAndShow(FragmentManager fm) {
			return buildAndShow(fm, null);
		}

		public DialogFragment buildAndShow(FragmentManager fm, String tag) {
			DialogFragment f = build();
			f.show(fm, tag);
			return f;
		}
		
		
		protected DialogFragment newInstance() {
			return new FragmentDialog();
		}

		protected Bundle prepareBundle(Bundle args) {
			// TYPE_RES tells getString() to read the values below as resource ids, not as plain
			// text.
			args.putInt(EXTRA_TYPE, TYPE_RES);
			args.putInt(EXTRA_ID, id);
			args.putInt(EXTRA_TITLE, title);
			args.putInt(EXTRA_CANCEL, cancel);
			args.putInt(EXTRA_MESSAGE, message);
			args.putInt(EXTRA_ICON, icon);
			args.putBoolean(EXTRA_CALLER_IS_ACTIVITY, isCallerActivity);
			return args;
		}
	}

	/**
	 * This builder helps you build FragmentDialogs. It provides support for
	 * plain strings and their usage. It offers one neutral button which
	 * triggers the onCancel-action.
	 */
	public static class BuilderString {

		/**
		 * null means unset for the strings. yes and no are never written by prepareBundle here;
		 * subclasses handle them.
		 */
		String title;
		String yes;
		String no;
		String cancel;
		String message;
		int icon = -1;
		boolean isCallerActivity;
		int id;

		public BuilderString(boolean isActivity, int identifier) {
			isCallerActivity = isActivity;
			id = identifier;
		}

		/**
		 * Set the title
		 * 
		 * @param title
		 *            Use null to hide the title
		 * @return the Builder
		 */
		public BuilderString setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the text on the button labeled yes
		 * 
		 * @param yes
		 *            Use null to hide the button
		 * @return the Builder
		 */
		public BuilderString setYes(String yes) {
			this.yes = yes;
			return this;
		}

		/**
		 * Set the text on the button labeled no
		 * 
		 * @param no
		 *            Use null to hide the button
		 * @return the Builder
		 */
		public BuilderString setNo(String no) {
			this.no = no;
			return this;
		}

		/**
		 * Set the text on the cancel button
		 * 
		 * @param cancel
		 *            Use null to hide the button
		 * @return the Builder
		 */
		public BuilderString setCancel(String cancel) {
			this.cancel = cancel;
			return this;
		}

		/**
		 * Set the message
		 * 
		 * @param message
		 *            Use null to hide the message
		 * @return the Builder
		 */
		public BuilderString setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the icon
		 * 
		 * @param icon
		 *            Use -1 to hide the icon
		 * @return the Builder
		 */
		public BuilderString setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * 
		 * @return the new FragmentDialog
		 */
		public DialogFragment build() {
			DialogFragment f = newInstance();
			f.setArguments(prepareBundle(new Bundle()));
			return f;
		}

		public DialogFragment buildAndShow(FragmentManager fm) {
			return buildAndShow(fm, null);
		}

		public DialogFragment buildAndShow(FragmentManager fm, String tag) {
			DialogFragment fd = build();
			fd.show(fm, tag);
			return fd;

		}

		/**
		 * Creates a new DialogFragment instance.
		 * 
		 * @return the new DialogFragment
		 */
		protected DialogFragment newInstance() {
			return new FragmentDialog();
		}

		/**
		 * This method can be overridden in subclasses to change the arguments
		 * passed to the FragmentDialogs.
		 * 
		 * @param args
		 *            The arguments prepared by this Builder
		 * @return The new arguments
		 */
		protected Bundle prepareBundle(Bundle args) {
			// TYPE_STR makes getString() read these keys as strings. Icon and id stay ints in both
			// builders.
			args.putInt(EXTRA_TYPE, TYPE_STR);
			args.putInt(EXTRA_ID, id);
			args.putString(EXTRA_TITLE, title);
			args.putString(EXTRA_CANCEL, cancel);
			args.putString(EXTRA_MESSAGE, message);
			args.putInt(EXTRA_ICON, icon);
			args.putBoolean(EXTRA_CALLER_IS_ACTIVITY, isCallerActivity);
			return args;
		}
	}

	/**
	 * Reads an argument either as plain string or as string resource,
	 * depending on the builder that was used.
	 * 
	 * @return the String, or null if it is not set
	 */
	protected String getString(String key) {
		// Any failure, such as a missing resource id, leads to the catch block and returns null,
		// which hides that element instead of crashing the dialog.
		try {
			// containsKey is checked because putString(key, null) still stores the key; a key that
			// was never written falls through to the int branch.
			if (getArguments().getInt(EXTRA_TYPE) == TYPE_STR
					&& getArguments().containsKey(key)) {
				return getArguments().getString(key);
			} else {
				// A missing int key reads as 0, not -1, so a key that was never set is looked up
				// as resource 0 and ends in the catch block.
				if (getArguments().getInt(key) != -1) {
					return getString(getArguments().getInt(key));
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Icon is always stored as an int resource, whatever builder type was used.
		int icon = getArguments().getInt(EXTRA_ICON);

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		// Subclasses create their input views here; the view is set before title and message,
		// which AlertDialog.Builder accepts in any order.
		View v = getCustomView();

		if (icon != -1) {
			b.setIcon(icon);
		}

		String title = getString(EXTRA_TITLE);
		String cancel = getString(EXTRA_CANCEL);
		String message = getString(EXTRA_MESSAGE);

		if (v != null) {
			b.setView(v);
		}
		if (title != null) {
			b.setTitle(title);
		}
		if (message != null) {
			b.setMessage(message);
		}
		if (cancel != null) {
			b.setNeutralButton(cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					onNeutral();
				}
			});
		}

		// Last hook before create(), so an override can replace anything set above.
		change(b);

		return b.create();
	}

	/**
	 * Allows to change the behavior of the builder. Override this method if you
	 * want to change the dialog before it is shown.
	 * 
	 * @param builder
	 *            the builder of the dialog.
	 */
	protected void change(AlertDialog.Builder builder) {
	}

	/**
	 * get a custom view to be included in the dialog. returns null on default.
	 * 
	 * @return <code>null</code> on default
	 */
	protected View getCustomView() {
		return null;
	}

	/**
	 * When the neutral button is clicked
	 */
	protected void onNeutral() {
		// Casts without a check: a receiver that does not implement Callback throws
		// ClassCastException when the button is clicked.
		if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
			((Callback) getActivity()).onCancel(getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onCancel(getArguments().getInt(EXTRA_ID));
		}
	}

	/**
	 * Is the caller an activity?
	 * 
	 * @return If the caller is an activity
	 */
	protected boolean isCallerActivity() {
		// A missing flag reads as false, which routes callbacks to the parent fragment.
		return getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY);
	}

}
