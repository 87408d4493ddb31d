/*
 * Receives DataManager results for one LabelDialog and acts only on those carrying that dialog's
 * query, insert or add token. A loaded label list replaces the dialog's list, is sorted and
 * cleaned, then shown. A created folder moves the dialog to its next mode, clears the input and
 * reloads labels. A finished word add reports the outcome and closes the dialog.
 */
package com.kk.dict.view;

import android.widget.Toast;

import com.kk.sync.SyncListenerBase;
import com.kk.sync.Item;
import com.kk.dict.R;
import com.kk.dict.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

class LabelSyncListener extends SyncListenerBase {
	final LabelDialog labelDialog;

	LabelSyncListener(LabelDialog labelDialog) {
		this.labelDialog = labelDialog;
	}

	@Override
	public void onItemsLoaded(int token, int errorCode, ArrayList<Item> itemList) {
		if (token == labelDialog.queryToken) {
			if (errorCode == 0) {
				labelDialog.labels.clear();
				// The loaded list object itself becomes labels; sorting runs before cleanupLabels,
				// so the history entry removed is the last one in sorted order.
				labelDialog.labels = itemList;
				Collections.sort(labelDialog.labels, labelDialog.labelComparator);
				labelDialog.cleanupLabels();
				labelDialog.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFolderAdded(int token, int errorCode) {
		if (token == labelDialog.insertToken) {
			if (errorCode == 0) {
				// CREATE_INPUT and CREATE_CANCEL go back to their detail or padded-list view,
				// while the two CREATE_ADD modes show a success toast and close the dialog.
				if (labelDialog.mode == LabelDialog.MODE_CREATE_INPUT) {
					labelDialog.mode = LabelDialog.MODE_DETAIL_EDIT;
				} else if (labelDialog.mode == LabelDialog.MODE_CREATE_ADD) {
					Toast.makeText(labelDialog.context, R.string.add_lable_sucess, Toast.LENGTH_SHORT).show();
					labelDialog.hideKeyboard();
					labelDialog.dismiss();
				} else if (labelDialog.mode == LabelDialog.MODE_CREATE_ADD_CONFIRM) {
					Toast.makeText(labelDialog.context, R.string.add_lable_sucess, Toast.LENGTH_SHORT).show();
					labelDialog.hideKeyboard();
					labelDialog.dismiss();
				} else if (labelDialog.mode == LabelDialog.MODE_CREATE_CANCEL) {
					labelDialog.mode = LabelDialog.MODE_LIST_PADDED;
				} else {
					LogUtils.logUnexpectedState(labelDialog.mode);
				}
				labelDialog.newLabelEdit.setText("");
				labelDialog.applyMode(labelDialog.mode);
				labelDialog.requestFavoriteLabels();
			} else if (-902 == errorCode) {
				String msg = labelDialog.context.getResources().getString(R.string.sync_add_folder_failed_due_size_full);
				Toast.makeText(labelDialog.context, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onWordAdded(int token, int errorCode) {
		if (token == labelDialog.addToken) {
			// pendingAdd is cleared whatever the outcome, and the dialog is dismissed even when
			// the add failed.
			labelDialog.pendingAdd = false;
			if (errorCode == 0) {
				String msg = String.format(labelDialog.context.getResources().getString(
						R.string.add_collection_word_to_lable_toast_text), labelDialog.lastAddedWord);
				Toast.makeText(labelDialog.context, msg, Toast.LENGTH_SHORT).show();
			} else if (-902 == errorCode) {
				String msg = String.format(labelDialog.context.getResources().getString(
						R.string.sync_add_item_failed_due_size_full), labelDialog.lastAddedWord);
				Toast.makeText(labelDialog.context, msg, Toast.LENGTH_SHORT).show();
			}
			labelDialog.dismiss();
		}
	}
}
