/*
 * Handles the delete and share actions of the popup menu for one skin in the style chooser, found
 * by its list position. Delete removes the skin from storage, from the activity's skinList and
 * from the pager, unless it is the current main skin. Share stores the skin's name and image path
 * on the activity, clears skipShare, starts a portrait pair query with a fresh UUID and shows the
 * upload dialog.
 */
package com.kk.dict.activity;

import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.provider.StyleProvider;
import com.kk.dict.user.ProtraitExtAgent;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.ShareMenuPopup;

import java.util.UUID;

class ChooseStyleDialogListener implements ShareMenuPopup.PopupActionListener {

    ChooseStyleDialogListener(final ChooseStyleActivity activity, final ShareMenuPopup popup,
                              final int position) {
        this.activity = activity;
        this.popup = popup;
        this.position = position;
    }

    @Override
    public void onDeleteClicked() {
        // Both actions dismiss the popup first, so it closes even when the action is refused.
        popup.dismiss();
        StyleProvider.StyleRecord record = activity.skinList.get(position);
        int mainSkinId = SettingsStore.getMainSkin(activity);
        // Ids are compared: a main skin id of 3 and a record id of 3 give a toast and leave the
        // list untouched.
        if (mainSkinId == record.id) {
            Toast.makeText(activity, R.string.style_cannt_delete, Toast.LENGTH_SHORT).show();
        } else {
            StyleProvider.deleteStyle(activity, record.id);
            // the deleted record is not the main skin here
            activity.skinList.remove(position);
            // Removal is by position, so skinList must still line up with the position the popup
            // was opened for.
            activity.pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShareClicked() {
        popup.dismiss();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        } else {
            StyleProvider.StyleRecord seletecRecord = activity.skinList.get(position);
            // The cast needs the record's data to be a CustomStyle; any other type throws
            // ClassCastException.
            StyleProvider.CustomStyle style = (StyleProvider.CustomStyle) seletecRecord.data;
            activity.skinName = style.name;
            activity.imagePath = style.stylePath;
            // Reset here so the upload can go ahead; the loading dialog's cancel callback sets it
            // back to true.
            activity.skipShare = false;
            String fileUUID = UUID.randomUUID().toString();
            ProtraitExtAgent.getInstance(activity).queryProtraitExtPair(10011, fileUUID, style.stylePath, activity);
            activity.showUploadDialog();
        }
    }

    final ChooseStyleActivity activity;
    final ShareMenuPopup popup;
    final int position;

}
