/*
 * Shows a dialog with optional yes and no buttons and forwards the pressed one to the host as
 * onYes or onNo, together with the dialog id. A builder stores the button labels in the fragment's
 * arguments under EXTRA_YES and EXTRA_NO. change reads them back while the base dialog is being
 * built and adds a button only for each label it finds. The stored caller flag decides whether the
 * activity or the parent fragment gets the callback, so that host must implement this Callback.
 */
package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class FragmentYesNoDialog extends FragmentDialog {

	public static class BuilderString extends FragmentDialog.BuilderString {

		String yes;
		String no;

		public BuilderString(boolean isCallerActivity, int id) {
			super(isCallerActivity, id);
		}

		@Override
		public BuilderString setYes(String yes) {
			this.yes = yes;
			return this;
		}

		@Override
		public BuilderString setNo(String no) {
			this.no = no;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentYesNoDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {

			super.prepareBundle(args);

			// A null label leaves the button out; change only adds buttons whose text is non-null.
			args.putString(EXTRA_YES, yes);
			args.putString(EXTRA_NO, no);

			return args;
		}

	}

	@Deprecated
	public static class Builder extends FragmentDialog.Builder {

		@SuppressWarnings("hiding")
		boolean isCallerActivity;

		/**
		 * -1 is the value stored when setYes or setNo is never called.
		 */
		int yes = -1;
		int no = -1;

		public Builder(boolean isCallerActivity, int id) {
			super(isCallerActivity, id);
		}

		public Builder setYes(int yes) {
			this.yes = yes;
			return this;
		}

		public Builder setNo(int no) {
			this.no = no;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentYesNoDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {

			super.prepareBundle(args);

			// These are stored as ints while change reads strings under the same keys.
			args.putInt(EXTRA_YES, yes);
			args.putInt(EXTRA_NO, no);

			return args;
		}

	}

	protected static final String EXTRA_YES = FragmentYesNoDialog.class
			.getName() + "y";

	protected static final String EXTRA_NO = FragmentYesNoDialog.class.getName()
			+ "n";

	

	/**
	 * The flag is read from the arguments rather than from a field, so it is still available after
	 * the fragment is recreated from its arguments.
	 */
	@Override
	protected boolean isCallerActivity() {

		return getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY);
	}

	public interface Callback extends FragmentDialog.Callback {

		public void onYes(int id);

		public void onNo(int id);

	}

	@Override
	protected void change(AlertDialog.Builder b) {
		// The base dialog is configured first, and the buttons are then added to the same
		// AlertDialog.Builder.
		super.change(b);
		// The argument keys are passed to getString here, as change reads them.
		String yes = getString(EXTRA_YES);
		String no = getString(EXTRA_NO);
		if (yes != null) {
			b.setPositiveButton(yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					onYes();
				}
			});
		}
		if (no != null) {
			b.setNegativeButton(no, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					onNo();
				}
			});
		}

	}

	/**
	 * onNo and onYes pick the receiver the same way: the activity when the flag is true, otherwise
	 * the parent fragment. The id passed is the one given to the builder.
	 */
	protected void onNo() {
		if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
			((Callback) getActivity()).onNo(getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onNo(getArguments().getInt(
					EXTRA_ID));
		}
	}

	protected void onYes() {
		if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
			((Callback) getActivity()).onYes(getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onYes(getArguments().getInt(
					EXTRA_ID));
		}
	}

}
