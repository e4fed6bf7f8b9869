package mobi.ixtevan.dialogs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A simple Input FragmentDialog that provides a storage for the users choice.
 * This way the choice can survive rotation etc. It gives you two buttons.
 * 
 */
public class FragmentFormDialog extends FragmentYesNoDialog {

	public static interface Callback {
		/**
		 * Event is called when the user clicks the Yes button.
		 * 
		 * @param entered
		 *            The texts entered in the form fields
		 * @param id
		 *            The identifier defined in the builder. Can be used in
		 *            order to distinguish the calling activity. Use only values
		 *            other than Activity.RESULT_OK or Activity.RESULT_CANCELED.
		 */
		public void onYes(ArrayList<String> entered, int id);

		/**
		 * Event is called when the user clicks the No button.
		 * 
		 * @param entered
		 *            The texts entered in the form fields
		 * @param id
		 *            The identifier defined in the builder. Can be used in
		 *            order to distinguish the calling activity. Use only values
		 *            other than Activity.RESULT_OK or Activity.RESULT_CANCELED.
		 */
		public void onNo(ArrayList<String> entered, int id);

		/**
		 * Event is called when the user clicks the cancel/close button. It is
		 * not called when the user presses the back button.
		 * 
		 * @param entered
		 *            The texts entered in the form fields
		 * @param id
		 *            The identifier defined in the builder. Can be used in
		 *            order to distinguish the calling activity. Use only values
		 *            other than Activity.RESULT_OK or Activity.RESULT_CANCELED.
		 */
		public void onCancel(ArrayList<String> entered, int id);
	}

	/**
	 * Extends the yes/no string builder and adds a list of FormItems. Each item becomes one
	 * EditText in order.
	 */
	public static class Builder extends FragmentYesNoDialog.BuilderString {

		ArrayList<FormItem> items;

		/**
		 * Set the form items to be displayed
		 * 
		 * @param items
		 *            The form items to be added
		 * @return the Builder
		 */
		public Builder setFormItems(ArrayList<FormItem> items) {
			this.items = items;
			return this;
		}

		/**
		 * Add another form item to be displayed
		 * 
		 * @param item
		 *            The form item to be added
		 * @return the Builder
		 */
		public Builder addFormItem(FormItem item) {
			// The list is created lazily so that setFormItems can replace it entirely.
			if (items == null) {
				items = new ArrayList<FormItem>();
			}
			items.add(item);
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentFormDialog();
		}

		public Builder(boolean isActivity, int identifier) {
			super(isActivity, identifier);
			
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			Bundle b = super.prepareBundle(args);
			// Without items an empty list is stored, so the dialog shows no fields.
			b.putParcelableArrayList(EXTRA_ITEMS, items != null ? items : new ArrayList<FormItem>());
			return b;
		}
	}
	
	public static class FormItem implements Parcelable {
		
		/**
		 * type and maxlength are read directly by the dialog, since the enclosing class can access
		 * these private fields.
		 */
		private int type;
		private int maxlength;
		private String hint;
		
		public FormItem() {
			type = InputType.TYPE_CLASS_TEXT;
			// -1 means no length limit; the dialog adds a LengthFilter only for other values.
			maxlength = -1;
			hint = null;
		}
		
		/**
		 * TYPE_CLASS_TEXT, TYPE_CLASS_NUMBER, ...
		 * @param type
		 */
		public void setInputType(int type) {
			this.type = type;
		}
		
		/**
		 * set a hint
		 * @param hint
		 */
		public void setHint(String hint) {
			this.hint = hint;
		}
		
		/**
		 * set the maximum amount of characters
		 * @param length
		 */
		public void setMaxLength(int length) {
			this.maxlength = length;
		}

		/**
		 * Reads fields in the same order writeToParcel writes them: type, maxlength, hint. Both
		 * must change together.
		 */
		private FormItem(Parcel p) {
			type = p.readInt();
			maxlength = p.readInt();
			hint = p.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(type);
			dest.writeInt(maxlength);
			dest.writeString(hint);
		}

		public static final Parcelable.Creator<FormItem> CREATOR = new Parcelable.Creator<FormItem>() {
			@Override
			public FormItem createFromParcel(Parcel in) {
				return new FormItem(in);
			}

			@Override
			public FormItem[] newArray(int size) {
				return new FormItem[size];
			}
		};
 
	}

	/**
	 * Ends in "i" like EXTRA_ICON, but the full key differs because this class's name is used as
	 * the prefix.
	 */
	private static final String EXTRA_ITEMS = FragmentFormDialog.class
			.getName() + "i";

	ArrayList<EditText> mEditTexts;
	LinearLayout mLayout;

	@Override
	protected View getCustomView() {
		// Reuses the views so the same EditTexts stay attached; getTexts reads from the list
		// filled here.
		if (mLayout != null) {
			return mLayout;
		} else {
			ArrayList<FormItem> items = getArguments().getParcelableArrayList(
					EXTRA_ITEMS);
			mEditTexts = new ArrayList<EditText>(items.size());

			mLayout = new LinearLayout(getActivity());
			// Fixed ids let the views restore their state on rotation. The layout is 1 and the
			// fields are 2, 3, ... so with three items the ids are 1 to 4.
			mLayout.setId(1);
			mLayout.setOrientation(LinearLayout.VERTICAL);

			for (int i = 0; i < items.size(); i++) {

				EditText editText = new EditText(getActivity());
				editText.setId(i + 2);
				editText.setInputType(items.get(i).type);

				if (items.get(i).maxlength != -1) {
					InputFilter filters[] = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(
							items.get(i).maxlength);
					editText.setFilters(filters);
				}

				if (items.get(i).hint != null) {
					editText.setHint(items.get(i).hint);
				}
				mLayout.addView(editText, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				mEditTexts.add(editText);
			}
			return mLayout;
		}
	}

	private ArrayList<String> getTexts() {
		// Results keep the order of the form items; the list is empty when there are no items.
		ArrayList<String> array = new ArrayList<String>(mEditTexts.size());
		for (int i = 0; i < mEditTexts.size(); i++) {
			array.add(mEditTexts.get(i).getText().toString());
		}
		return array;
	}

	@Override
	protected void onNeutral() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onCancel(getTexts(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onCancel(getTexts(), getArguments().getInt(EXTRA_ID));
		}
		
		// dismissAllowingStateLoss avoids an exception if the click arrives after the host saved
		// its state.
		dismissAllowingStateLoss();

	}

	@Override
	protected void onNo() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onNo(getTexts(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onNo(getTexts(), getArguments().getInt(EXTRA_ID));
		}
		
		dismissAllowingStateLoss();

	}

	@Override
	protected void onYes() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onYes(getTexts(), getArguments().getInt(EXTRA_ID));

		} else {
			((Callback) getParentFragment()).onYes(getTexts(), getArguments().getInt(EXTRA_ID));
		}
		
		dismissAllowingStateLoss();

	}
}
