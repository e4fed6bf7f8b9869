package mobi.ixtevan.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * A simple Input FragmentDialog that provides a storage for the users choice.
 * This way the choice can survive rotation etc. It gives you two buttons.
 * 
 */
public class FragmentInputDialog extends FragmentYesNoDialog {

	public static interface Callback {
		/**
		 * Event is called when the user clicks the Yes button.
		 * 
		 * @param text
		 *            The text entered
		 * @param id
		 *            The identifier defined in the builder. Can be used in
		 *            order to distinguish the calling activity. Use only values
		 *            other than Activity.RESULT_OK or Activity.RESULT_CANCELED.
		 */
		public void onYes(String text, int id);

		/**
		 * Event is called when the user clicks the No button.
		 * 
		 * @param text
		 *            The text entered
		 * @param id
		 *            The identifier defined in the builder. Can be used in
		 *            order to distinguish the calling activity. Use only values
		 *            other than Activity.RESULT_OK or Activity.RESULT_CANCELED.
		 */
		public void onNo(String text, int id);

		/**
		 * Event is called when the user clicks the cancel/close button. It is
		 * not called when the user presses the back button.
		 * 
		 * @param text
		 *            The text entered
		 * @param id
		 *            The identifier defined in the builder. Can be used in
		 *            order to distinguish the calling activity. Use only values
		 *            other than Activity.RESULT_OK or Activity.RESULT_CANCELED.
		 */
		public void onCancel(String text, int id);
	}

	/**
	 * Adds one EditText with an input type, an optional length limit and an optional hint to the
	 * yes/no string builder.
	 */
	public static class BuilderString extends FragmentYesNoDialog.BuilderString {

		int type = InputType.TYPE_CLASS_TEXT;
		int maxLength = -1;
		String hint;

		public BuilderString(boolean isActivity, int identifier) {
			super(isActivity, identifier);
		}

		/**
		 * Set the input type
		 * 
		 * @param type
		 *            The predefined type of the input
		 * @return the Builder
		 */
		public BuilderString setInputType(int type) {
			this.type = type;
			return this;
		}

		/**
		 * Set the maximum number of characters
		 * 
		 * @param maxLength
		 *            The maximum number of characters
		 * @return the Builder
		 */
		public BuilderString setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		/**
		 * Hint
		 * 
		 * @param hint
		 *            The hint of the EditText
		 * @return the Builder
		 */
		public BuilderString setHint(String hint) {
			this.hint = hint;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentInputDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			Bundle b = super.prepareBundle(args);
			b.putInt(EXTRA_INPUTTYPE, type);
			// Optional values are only written when set, so the dialog can detect them with
			// containsKey.
			if (maxLength != -1) {
				b.putInt(EXTRA_MAXLENGTH, maxLength);
			}
			if (hint != null) {
				b.putString(EXTRA_HINT, hint);
			}
			return b;
		}
	}

	/**
	 * @deprecated Use a {@link BuilderString} instead.
	 */
	@Deprecated
	public static class Builder extends FragmentYesNoDialog.Builder {

		int type = InputType.TYPE_CLASS_TEXT;
		int maxLength = -1;
		String hint;

		public Builder(boolean isActivity, int identifier) {
			super(isActivity, identifier);
		}

		/**
		 * Set the input type
		 * 
		 * @param type
		 *            The predefined type of the input
		 * @return the Builder
		 */
		public Builder setInputType(int type) {
			this.type = type;
			return this;
		}

		/**
		 * Set the maximum number of characters
		 * 
		 * @param maxLength
		 *            The maximum number of characters
		 * @return the Builder
		 */
		public Builder setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		/**
		 * Hint
		 * 
		 * @param hint
		 *            The hint of the EditText
		 * @return the Builder
		 */
		public Builder setHint(String hint) {
			this.hint = hint;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentInputDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			Bundle b = super.prepareBundle(args);
			b.putInt(EXTRA_INPUTTYPE, type);
			if (maxLength != -1) {
				b.putInt(EXTRA_MAXLENGTH, maxLength);
			}
			if (hint != null) {
				b.putString(EXTRA_HINT, hint);
			}
			return b;
		}
	}

	/**
	 * The class-name prefix keeps these keys apart from the base keys with the same letters ("i",
	 * "m").
	 */
	private static final String EXTRA_INPUTTYPE = FragmentInputDialog.class
			.getName() + "i";
	private static final String EXTRA_MAXLENGTH = FragmentInputDialog.class
			.getName() + "m";
	private static final String EXTRA_HINT = FragmentInputDialog.class
			.getName() + "h";

	EditText mEditText;

	@Override
	protected View getCustomView() {
		// Returns the same EditText on later calls so the typed text and the listeners keep one
		// view.
		if (mEditText != null) {
			return mEditText;
		} else {
			LayoutInflater inf = LayoutInflater.from(getActivity());
			mEditText = new EditText(inf.getContext());
			// A stable id lets the framework restore the typed text after rotation.
			mEditText.setId(android.R.id.text1);

			// Input type is always written by both builders; the check only guards against
			// argument bundles built elsewhere.
			if (getArguments().containsKey(EXTRA_INPUTTYPE)) {
				mEditText
						.setInputType(getArguments().getInt(EXTRA_INPUTTYPE));
			}

			if (getArguments().containsKey(EXTRA_MAXLENGTH)) {
				InputFilter filters[] = new InputFilter[1];
				filters[0] = new InputFilter.LengthFilter(getArguments()
						.getInt(EXTRA_MAXLENGTH));
				mEditText.setFilters(filters);
			}

			if (getArguments().containsKey(EXTRA_HINT)) {
				mEditText.setHint(getArguments().getString(EXTRA_HINT));
			}
			return mEditText;
		}
	}

	@Override
	protected void onNeutral() {
		// mEditText is set in getCustomView, which onCreateDialog always calls before any button
		// can be clicked.
		if (isCallerActivity()) {
			((Callback) getActivity()).onCancel(mEditText.getText().toString(),
					getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onCancel(mEditText.getText()
					.toString(), getArguments().getInt(EXTRA_ID));
		}

		// Dismisses after the callback, so the callback still sees the dialog attached.
		dismissAllowingStateLoss();

	}

	@Override
	protected void onNo() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onNo(mEditText.getText().toString(),
					getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onNo(mEditText.getText()
					.toString(), getArguments().getInt(EXTRA_ID));
		}

		dismissAllowingStateLoss();

	}

	@Override
	protected void onYes() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onYes(mEditText.getText().toString(),
					getArguments().getInt(EXTRA_ID));

		} else {
			((Callback) getParentFragment()).onYes(mEditText.getText()
					.toString(), getArguments().getInt(EXTRA_ID));
		}

		dismissAllowingStateLoss();

	}
}
