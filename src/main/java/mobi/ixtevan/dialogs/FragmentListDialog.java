/*
 * Shows a single-choice list inside the base dialog and reports the tapped row to the host. Either
 * builder turns the caller's items into their toString() texts and, in prepareBundle, stores those
 * texts and a preselected index in the fragment's arguments. getCustomView later reads the same
 * keys to build a ListView. A row click calls Callback.onSelectedItem on the activity or on the
 * parent fragment, chosen by the caller flag in the arguments, and then dismisses the dialog.
 */
package mobi.ixtevan.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class FragmentListDialog<T> extends FragmentDialog {
	public static class BuilderString<T> extends FragmentDialog.BuilderString {

		@SuppressWarnings("hiding")
		ArrayList<String> items;
		/**
		 * -1 means no row is preselected, and getCustomView skips the selection step for exactly
		 * this value.
		 */
		int selected = -1;

		public BuilderString(boolean isCallerActivity, int id) {
			super(isCallerActivity, id);
		}

		/**
		 * Only each element's toString() text is kept, so T never enters the bundle; for example,
		 * Integers 3 and 7 become "3" and "7". A null list or a null element throws.
		 */
		public BuilderString<T> setItems(ArrayList<T> items) {
			this.items = new ArrayList<String>();
			for (int i = 0; i < items.size(); i++) {
				this.items.add(items.get(i).toString());
			}
			return this;
		}

		public BuilderString<T> setSelection(int index) {
			selected = index;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentListDialog<T>();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			Bundle b = super.prepareBundle(args);
			b.putInt(EXTRA_SELECTED, selected);
			b.putSerializable(EXTRA_ITEMS, items);
			return b;
		}

	}

	@Deprecated
	public static class Builder<T> extends FragmentDialog.Builder {

		@SuppressWarnings("hiding")
		ArrayList<String> items;
		int selected = -1;

		public Builder(boolean isCallerActivity, int id) {
			super(isCallerActivity, id);
		}

		public Builder<T> setItems(ArrayList<T> items) {
			this.items = new ArrayList<String>();
			for (int i = 0; i < items.size(); i++) {
				this.items.add(items.get(i).toString());
			}
			return this;
		}

		public Builder<T> setSelection(int index) {
			selected = index;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentListDialog<T>();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			Bundle b = super.prepareBundle(args);
			b.putInt(EXTRA_SELECTED, selected);
			b.putSerializable(EXTRA_ITEMS, items);
			return b;
		}

	}

	/**
	 * Each key is the class's full name plus one letter, for example
	 * mobi.ixtevan.dialogs.FragmentListDialogs here.
	 */
	protected static final String EXTRA_SELECTED = FragmentListDialog.class
			.getName() + "s";

	protected static final String EXTRA_ITEMS = FragmentListDialog.class
			.getName() + "i";

	ListView mListDialog;

	public interface Callback extends FragmentDialog.Callback {

		public void onSelectedItem(int selection, int id);

	}

	@Override
	protected View getCustomView() {
		// The view is built once and cached, so later calls return the same ListView with its
		// adapter and listener already set.
		if (mListDialog != null) {
			return mListDialog;
		}
		mListDialog = new ListView(LayoutInflater.from(getActivity())
				.getContext());
		mListDialog.setId(android.R.id.list);
		mListDialog.setItemsCanFocus(true);
		mListDialog.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListDialog.setCacheColorHint(Color.argb(0, 0, 0, 0));
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,
				(ArrayList<String>) getArguments().getSerializable(EXTRA_ITEMS));
		mListDialog.setAdapter(adapter);
		mListDialog.requestFocusFromTouch();
		if (getArguments().getInt(EXTRA_SELECTED) != -1) {
			// Posting defers the selection, the check mark and the scroll until the view's queue
			// runs them, after the list has been returned to the dialog.
			mListDialog.post(new Runnable() {
				public void run() {
					mListDialog
							.setSelection(getArguments().getInt(EXTRA_SELECTED));
					mListDialog.setItemChecked(
							getArguments().getInt(EXTRA_SELECTED), true);
					mListDialog.smoothScrollToPosition(
					getArguments().getInt(EXTRA_SELECTED));
				}
			});
		}
		mListDialog.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The host chosen by the stored flag must implement Callback, or the cast fails.
				// It receives the list's checked position, which single-choice mode limits to one
				// row, and the id given to the builder.
				if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
					((Callback) getActivity()).onSelectedItem(
							mListDialog.getCheckedItemPosition(), getArguments()
									.getInt(EXTRA_ID));
				} else {
					((Callback) getParentFragment()).onSelectedItem(
							mListDialog.getCheckedItemPosition(), getArguments()
									.getInt(EXTRA_ID));
				}
				dismiss();
			}
		});
		return mListDialog;
	}

}
