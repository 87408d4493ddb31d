/*
 * Runs a full-screen dialog for picking or creating a favorites label and filing a word under it.
 * The constructor builds the views, registers a LabelSyncListener with the DataManager and queries
 * the labels; answers come back asynchronously, told apart by three tokens derived from this
 * object's hash code. The int field mode drives a state machine: onClick changes it, applyMode
 * restyles the views for it, and the adapter and sync listener read it to decide what taps and
 * results do. A layout listener infers the keyboard height from the visible window frame, saves it
 * and sizes the label list to match.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.sync.DataListener;
import com.kk.sync.DataManager;
import com.kk.sync.Item;
import com.kk.dict.R;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.user.sync.FavoriteItem;
import com.kk.dict.user.sync.SyncUtils;
import com.kk.dict.user.sync.WordItem;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class LabelDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

	/**
	 * Values of mode; applyMode has one case per value and logs any other as unexpected.
	 */
	public static final int MODE_LIST = 1;
	public static final int MODE_DETAIL_INPUT = 2;
	public static final int MODE_DETAIL_EDIT = 3;
	public static final int MODE_CREATE_INPUT = 4;
	public static final int MODE_CREATE_ADD = 5;
	public static final int MODE_CREATE_ADD_CONFIRM = 6;
	public static final int MODE_LIST_PADDED = 7;
	public static final int MODE_CREATE_CANCEL = 8;  // Enter create-mode from listpadded-mode

	/**
	 * optionButton, labels, adapter, newLabelEdit and context are package-private because
	 * ButtonStateWatcher and LabelSyncListener read or replace them directly.
	 */
	TextView optionButton;
	/**
	 * Holds FavoriteItem entries; LabelSyncListener swaps in a new list object on each successful
	 * query, so a reference taken earlier may go stale.
	 */
	ArrayList<Item> labels;
	LabelAdapter adapter;
	private ListView labelListView;
	private TextView cancelButton;
	EditText newLabelEdit;
	Context context;
	private DismissCallback dismissCallback;
	private Dialog dialog;

	private TextView promptView;
	private EditText detailEdit;
	private TextView titleView;
	/**
	 * Bottom edge of the visible window frame seen on the last layout pass; 0 means no pass has
	 * been measured yet.
	 */
	private int lastVisibleHeight;
	private View rootView;
	private DataListener dataListener = null;
	/**
	 * Names of the history and my-wordlist labels, set by cleanupLabels and used by saveNewLabel
	 * to reject those names; null until the first query succeeds.
	 */
	private String recentLabelName;
	private String defaultLabelName;
	int mode;
	/**
	 * Set when a list tap sends a word add and cleared by onWordAdded; while true, further taps on
	 * labels are ignored.
	 */
	boolean pendingAdd;
	/**
	 * LabelSyncListener drops any callback whose token does not match the one for that kind of
	 * request.
	 */
	int queryToken;
	int insertToken;
	int addToken;
	String lastAddedWord;
	/**
	 * May be null, in which case creating a label adds no word and list taps do nothing.
	 */
	private WordItem parentItem;
	private TextWatcher textWatcher = new ButtonStateWatcher(this);
	SyncUtils.SyncItemComparator labelComparator;

	public LabelDialog(Context context, WordItem parentItem, boolean padded) {
		this.context = context;
		this.parentItem = parentItem;
		dialog = new Dialog(context, R.style.Dialog_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.lable_dialog_view);
		dialog.setCancelable(true);

		rootView = dialog.findViewById(R.id.lable_dialog_root);
		cancelButton = (TextView) dialog.findViewById(R.id.lable_dialog_cancel_id);
		optionButton = (TextView) dialog.findViewById(R.id.lable_dialog_option_button_id);
		labelListView = (ListView) dialog.findViewById(R.id.lable_dialog_listview_id);
		newLabelEdit = (EditText) dialog.findViewById(R.id.lable_dialog_edittext_new_lable);
		detailEdit = (EditText) dialog.findViewById(R.id.lable_dialog_edittext_detail);
		promptView = (TextView) dialog.findViewById(R.id.lable_dialog_textview_prompt);
		titleView = (TextView) dialog.findViewById(R.id.lable_dialog_title_textview_id);
		labels = new ArrayList<Item>();

		cancelButton.setOnClickListener(this);
		optionButton.setOnClickListener(this);
		promptView.setOnClickListener(this);
		detailEdit.setOnClickListener(this);

		dialog.setOnCancelListener(this);

		adapter = new LabelAdapter();
		labelListView.setAdapter(adapter);

		// Every layout pass of the root runs adjustListHeight, which is how keyboard height
		// changes are noticed.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new LabelLayoutListener(this));

		recentLabelName = null;
		defaultLabelName = null;
		labelComparator = new SyncUtils.SyncItemComparator(false);

		// Three consecutive tokens from the hash code, e.g. a hash code of 5000 gives query 5000,
		// insert 5001 and add 5002; the listener is registered before the first query is sent.
		int tokenBase = hashCode();
		queryToken = tokenBase + 0;
		insertToken = tokenBase + 1;
		addToken = tokenBase + 2;
		registerDataListener();
		requestFavoriteLabels();

		// A padded dialog opens on the label list; otherwise it opens straight into creating a
		// label, which also receives the parent word if one is set.
		if (padded) {
			mode = MODE_LIST_PADDED;
		} else {
			mode = MODE_CREATE_ADD;
		}
		applyMode(mode);

		// Attached after the initial applyMode, which sets the option button's enabled state from
		// the current text itself.
		newLabelEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * Each call registers a new listener; dismiss and onCancel unregister the one held in
	 * dataListener.
	 */
	private void registerDataListener() {
		dataListener = new LabelSyncListener(this);
		DataManager.getInstance(context).registerListener(dataListener);
	}

	// Remembers the history and default label names and removes the history label from the list.
	final void cleanupLabels() {
		if (labels != null) {
			FavoriteItem matched = null;
			for (Item i : labels) {
				FavoriteItem found = (FavoriteItem) i;
				if (found != null) {
					if (found.isHistory()) {
						recentLabelName = found.name;
					} else {
						if (found.isMyWordlist()) {
							defaultLabelName = found.name;
						}
						// A non-history entry copies matched into found, so the next line leaves
						// matched unchanged and matched ends as the last history entry seen.
						found = matched;
					}
					matched = found;
				}
			}
			if (matched != null) {
				labels.remove(matched);
			}
		}
	}

	/**
	 * The result arrives asynchronously in LabelSyncListener.onItemsLoaded under queryToken; also
	 * re-run after each successful label creation to refresh the list.
	 */
	final void requestFavoriteLabels() {
		DataManager.getInstance(context).queryItems(queryToken, "favorite");
	}

	public void show() {
		dialog.show();
	}
	
	/**
	 * Runs the dismiss callback before closing, then unregisters the data listener and empties the
	 * list so the adapter shows no rows.
	 */
	public void dismiss() {
		if(dismissCallback != null){
			dismissCallback.onDismiss();
		}
		dialog.dismiss();
		DataManager.getInstance(context).unregisterListener(dataListener);
		this.labels.clear();
		adapter.notifyDataSetChanged();
	}
	
	public static interface DismissCallback{
		void onDismiss();
	}
	
	public void setDismissCallback(DismissCallback dismissCallback){
		this.dismissCallback = dismissCallback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(dismissCallback != null){
			dismissCallback.onDismiss();
		}
		DataManager.getInstance(context).unregisterListener(dataListener);
		this.labels.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(cancelButton)) {
			if (mode == MODE_LIST) {
				hideKeyboard();
				dismiss();
			} else if (mode == MODE_DETAIL_INPUT) {
				hideKeyboard();
				dismiss();
			} else if (mode == MODE_DETAIL_EDIT) {
				hideKeyboard();
				dismiss();
			} else if (mode == MODE_CREATE_INPUT) {
				mode = MODE_DETAIL_EDIT;
				applyMode(mode);
			} else if (mode == MODE_CREATE_ADD) {
				hideKeyboard();
				dismiss();
			} else if (mode == MODE_CREATE_ADD_CONFIRM) {
				hideKeyboard();
				dismiss();
			} else if (mode == MODE_LIST_PADDED) {
				dismiss();
			} else if (mode == MODE_CREATE_CANCEL) {
				mode = MODE_LIST_PADDED;
				applyMode(mode);
			}
		} else if (v.equals(promptView)) {
			mode = MODE_DETAIL_INPUT;
			applyMode(mode);
		} else if (v.equals(detailEdit)) {
			mode = MODE_DETAIL_INPUT;
			applyMode(mode);
		} else if (v.equals(optionButton)) {
			if (mode == MODE_LIST) {
				mode = MODE_CREATE_INPUT;
				applyMode(mode);
			} else if (mode == MODE_DETAIL_INPUT) {
				mode = MODE_DETAIL_EDIT;
				applyMode(mode);
			} else if (mode == MODE_DETAIL_EDIT) {
				mode = MODE_CREATE_INPUT;
				applyMode(mode);
			} else if (mode == MODE_CREATE_INPUT) {
				saveNewLabel();
			} else if (mode == MODE_CREATE_ADD) {
				saveNewLabel();
			} else if (mode == MODE_CREATE_ADD_CONFIRM){
				saveNewLabel();
			} else if (mode == MODE_LIST_PADDED) {
				mode = MODE_CREATE_CANCEL;
				applyMode(mode);
			} else if (mode == MODE_CREATE_CANCEL) {
				saveNewLabel();
			}
		}
	}

	/**
	 * Rejects, in this order, an empty trimmed name, the history label's name, the my-wordlist
	 * label's name and any name already in labels, each with its own toast; before the first query
	 * succeeds the two reserved names are null and never match.
	 */
	private void saveNewLabel() {
		String s = newLabelEdit.getText().toString().trim();
		if (TextUtils.isEmpty(s)) {
			Toast.makeText(context, R.string.input_lable_name_null_toast_text, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.equals(s, recentLabelName)) {
			Toast.makeText(context, R.string.input_lable_name_history_text, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.equals(s, defaultLabelName)) {
			Toast.makeText(context, R.string.input_lable_name_shengzib_text, Toast.LENGTH_SHORT).show();
		} else {
			for (Item i : labels) {
				FavoriteItem fi = (FavoriteItem) i;
				if (fi == null || !TextUtils.equals(s, fi.name)) {
					continue;
				}
				Toast.makeText(context, R.string.input_lable_name_exist_toast_text, Toast.LENGTH_SHORT).show();
				return;
			}
			// The URL-encoded text goes to the FavoriteItem constructor while the name field keeps
			// the raw trimmed text.
			String name = SyncUtils.urlEncode(s);
			FavoriteItem favorite = new FavoriteItem(name);
			favorite.name = s;
			favorite.time = System.currentTimeMillis();
			favorite.icon = SyncUtils.nextIcon(context);
			// The folder and word requests are sent back to back without waiting; their results
			// arrive in onFolderAdded under insertToken and onWordAdded under addToken, and the
			// latter dismisses the dialog.
			DataManager.getInstance(context).addItem(insertToken, favorite);
			if (parentItem != null) {
				WordItem word = new WordItem(parentItem.getWordKey(), favorite.getFolderKey());
				word.copyFrom(parentItem);
				DataManager.getInstance(context).addItem(addToken, word);
				lastAddedWord = favorite.name;
			}
		}
	}

	/**
	 * Sets visibility, focus, button art, title and keyboard for one mode; the create modes enable
	 * the option button only when the field already has text, matching ButtonStateWatcher. The
	 * list height is taken from the stored keyboard height and left as is when that value is 0 or
	 * less.
	 */
	void applyMode(int mode) {
		switch (mode) {
		case MODE_LIST:
			promptView.setVisibility(View.VISIBLE);
			detailEdit.setVisibility(View.GONE);
			detailEdit.findFocus();
			newLabelEdit.setVisibility(View.GONE);
			cancelButton.setBackgroundResource(R.drawable.close_button_selector);
			titleView.setText(R.string.favorite_title);
			TypefaceUtils.applyBoldTypeface(context, titleView);
			optionButton.setText(R.string.create_new);
			optionButton.setEnabled(true);
			int height = SettingsStore.getKeyboardHeight(context);
			if (height > 0) {
				labelListView.getLayoutParams().height = height;
				labelListView.requestLayout();
			}
			break;
		case MODE_DETAIL_INPUT:
			promptView.setVisibility(View.GONE);
			detailEdit.setVisibility(View.VISIBLE);
			detailEdit.requestFocus();
			newLabelEdit.setVisibility(View.GONE);
			optionButton.setBackgroundResource(R.drawable.save_button_selector);
			optionButton.setText("");
			optionButton.setEnabled(true);
			titleView.setText(R.string.favorite_title);
			TypefaceUtils.applyBoldTypeface(context, titleView);
			cancelButton.setBackgroundResource(R.drawable.close_button_selector);
			showKeyboard();
			break;
		case MODE_DETAIL_EDIT:
			promptView.setVisibility(View.GONE);
			detailEdit.setVisibility(View.VISIBLE);
			detailEdit.findFocus();
			newLabelEdit.setVisibility(View.GONE);
			optionButton.setText(R.string.create_new);
			optionButton.setEnabled(true);
			titleView.setText(R.string.favorite_title);
			TypefaceUtils.applyBoldTypeface(context, titleView);
			cancelButton.setBackgroundResource(R.drawable.close_button_selector);
			hideKeyboard();
			break;
		case MODE_CREATE_INPUT:
			promptView.setVisibility(View.GONE);
			detailEdit.setVisibility(View.GONE);
			newLabelEdit.setVisibility(View.VISIBLE);
			newLabelEdit.requestFocus();
			optionButton.setBackgroundResource(R.drawable.save_button_selector);
			optionButton.setText("");
			if (newLabelEdit.getText().length() > 0) {
				optionButton.setEnabled(true);
			} else {
				optionButton.setEnabled(false);
			}
			titleView.setText(R.string.create_new_lable);
			TypefaceUtils.applyBoldTypeface(context, titleView);
			cancelButton.setBackgroundResource(R.drawable.cancel_button_selector);
			showKeyboard();
			break;
		case MODE_CREATE_ADD:
			promptView.setVisibility(View.GONE);
			detailEdit.setVisibility(View.GONE);
			newLabelEdit.setVisibility(View.VISIBLE);
			newLabelEdit.requestFocus();
			optionButton.setBackgroundResource(R.drawable.save_button_selector);
			optionButton.setText("");
			if (newLabelEdit.getText().length() > 0) {
				optionButton.setEnabled(true);
			} else {
				optionButton.setEnabled(false);
			}
			titleView.setText(R.string.create_new_lable);
			TypefaceUtils.applyBoldTypeface(context, titleView);
			cancelButton.setBackgroundResource(R.drawable.close_button_selector);
			showKeyboard();
			break;
		case MODE_CREATE_ADD_CONFIRM:
			promptView.setVisibility(View.GONE);
			detailEdit.setVisibility(View.GONE);
			newLabelEdit.setVisibility(View.VISIBLE);
			// Clearing the field first means the check below always disables the option button in
			// this mode.
			newLabelEdit.setText("");
			newLabelEdit.requestFocus();
			optionButton.setBackgroundResource(R.drawable.save_button_selector);
			optionButton.setText("");
			if (newLabelEdit.getText().length() > 0) {
				optionButton.setEnabled(true);
			} else {
				optionButton.setEnabled(false);
			}
			titleView.setText(R.string.create_new_lable);
			TypefaceUtils.applyBoldTypeface(context, titleView);
			cancelButton.setBackgroundResource(R.drawable.close_button_selector);
			hideKeyboard();
			break;
		case MODE_LIST_PADDED:
			promptView.setVisibility(View.GONE);
			detailEdit.setVisibility(View.GONE);
			newLabelEdit.setVisibility(View.GONE);
			// 0 removes the background drawable, leaving only the button's text.
			optionButton.setBackgroundResource(0);
			optionButton.setText(R.string.create_new);
			optionButton.setEnabled(true);
			cancelButton.setBackgroundResource(R.drawable.close_button_selector);
			titleView.setText(R.string.favorite_title);
			TypefaceUtils.applyBoldTypeface(context, titleView);
			// Padded mode makes the list taller than the stored keyboard height, e.g. 600 px at
			// density 2.0 gives 600 + 74 × 2.0 = 748 px.
			int kheight = SettingsStore.getKeyboardHeight(context);
			if (kheight > 0) {
				// Set listview height slightly higher than keyboard.
				labelListView.getLayoutParams().height = (int) (kheight + 74 * GlobalUtils.getDensity((Activity) context));
				labelListView.requestLayout();
			}
			hideKeyboard();
			break;
		case MODE_CREATE_CANCEL:
			promptView.setVisibility(View.GONE);
			detailEdit.setVisibility(View.GONE);
			newLabelEdit.setVisibility(View.VISIBLE);
			newLabelEdit.requestFocus();
			optionButton.setBackgroundResource(R.drawable.save_button_selector);
			optionButton.setText("");
			if (newLabelEdit.getText().length() > 0) {
				optionButton.setEnabled(true);
			} else {
				optionButton.setEnabled(false);
			}
			titleView.setText(R.string.create_new_lable);
			TypefaceUtils.applyBoldTypeface(context, titleView);
			cancelButton.setBackgroundResource(R.drawable.cancel_button_selector);
			int height2 = SettingsStore.getKeyboardHeight(context);
			if (height2 > 0) {
				labelListView.getLayoutParams().height = height2;
				labelListView.requestLayout();
			}
			showKeyboard();
			break;
		default:
			LogUtils.logUnexpectedState(mode);
			break;
		}
	}

	/**
	 * Treats the gap between the root view's height and the bottom of the visible window frame as
	 * the keyboard height. The first pass only records the bottom; later passes act only when it
	 * moves and sits above the root's bottom. E.g. a root of 1920 px with a visible bottom at 1200
	 * px gives 720 px, which is saved and applied to the list, plus the padded-mode extra, only
	 * when it differs from the stored value.
	 */
	final void adjustListHeight() {
		Rect rect = new Rect();
		rootView.getWindowVisibleDisplayFrame(rect);
		int size = rect.height();
		int max = rect.top + size;
		if (lastVisibleHeight == 0) {
			lastVisibleHeight = max;
		} else if (lastVisibleHeight != max) {
			lastVisibleHeight = max;
			if (lastVisibleHeight < rootView.getHeight()) {
				int height = rootView.getHeight() - lastVisibleHeight;
				if (SettingsStore.getKeyboardHeight(context) != height) {
					SettingsStore.setKeyboardHeight(context, height);
					// Set listview height slightly higher than keyboard.
					if (mode == MODE_LIST_PADDED) {
						height = (int) (height + 74 * GlobalUtils.getDensity((Activity) context));
					}
					labelListView.getLayoutParams().height = height;
					labelListView.requestLayout();
				}
			}
		}
	}

	/**
	 * Asks for the keyboard on both edit fields, since the mode decides which of them is visible.
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(detailEdit, InputMethodManager.SHOW_FORCED);
		imm.showSoftInput(newLabelEdit, InputMethodManager.SHOW_FORCED);
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(detailEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(newLabelEdit.getWindowToken(), 0);
	}

	/**
	 * Each row is its own click target carrying its FavoriteItem as the view tag, so taps are
	 * handled here rather than by the ListView.
	 */
	class LabelAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int pos) {
			return getLabel(pos);
		}

		/**
		 * Returns null for any position outside the list.
		 */
		public FavoriteItem getLabel(int pos) {
			if (pos >= 0 && pos < labels.size()) {
				return (FavoriteItem) labels.get(pos);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(context, R.layout.lable_listview_item, null);
			}

			TextView nameTxt = (TextView) convertView.findViewById(R.id.lable_listview_item_name_id);
			TextView countTxt = (TextView) convertView.findViewById(R.id.lable_listview_item_count_id);
			FavoriteItem l = getLabel(pos);
			nameTxt.setText(l.name);
			countTxt.setText(l.getItemCount() + "");
			TypefaceUtils.applyBoldTypeface(context, nameTxt, countTxt);

			// Rows look disabled in the CREATE_ADD, CREATE_ADD_CONFIRM and CREATE_CANCEL modes;
			// the click handler checks the mode separately.
			if (mode == MODE_CREATE_ADD || mode == MODE_CREATE_ADD_CONFIRM || mode == MODE_CREATE_CANCEL) {
				convertView.setEnabled(false);
			} else {
				convertView.setEnabled(true);
			}

			convertView.setTag(l);
			convertView.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Ignores taps while an add is pending or in CREATE_INPUT, CREATE_ADD or
			// CREATE_ADD_CONFIRM; otherwise files a copy of the parent word under the tapped
			// label's folder and blocks further taps until onWordAdded clears pendingAdd.
			if (!pendingAdd && mode != MODE_CREATE_INPUT) {
				if (mode != MODE_CREATE_ADD && mode != MODE_CREATE_ADD_CONFIRM) {
					FavoriteItem l = (FavoriteItem) v.getTag();
					if (parentItem != null && l != null) {
						WordItem word = new WordItem(parentItem.getWordKey(), l.getFolderKey());
						word.copyFrom(parentItem);
						DataManager.getInstance(context).addItem(addToken, word);
						lastAddedWord = l.name;
						pendingAdd = true;
					}
				}
			}
		}
	}
}
