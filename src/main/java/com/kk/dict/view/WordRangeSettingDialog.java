/*
 * Shows a dialog where the user picks a word range with a three-stop SeekBar: 1 common, 2
 * uncommon, 3 all. show() loads the saved range, places the thumb and shows the matching text and
 * image. Dragging updates the range field and snaps the thumb to a stop. On OK, ranges 1 and 2 are
 * saved with the typeface setting turned off. Range 3 goes through selectRange, which checks the
 * "typeface_kkdict" font's state. Depending on that state it saves the range, shows a toast, or
 * opens a ConfirmDialog handled by the prompt listener classes. Those listener classes read the
 * package-private context, range and listener fields.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.download.FontResourceHelper;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;

public class WordRangeSettingDialog implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private Dialog dialog;
	Context context;
	private SeekBar seekBar;
	private TextView okButton;
	private TextView cancelButton;
	private TextView promptText;
	private ImageView commonImage;
	private ImageView uncommonImage;
	private ImageView allImage;	
	/**
	 * range is set only by a user drag in onProgressChanged. If OK is pressed with no drag since
	 * the object was made, range keeps its last value, or 0, which takes the plain dismiss branch.
	 */
	int range;
	private int savedRange;
	WordRangeListener listener;
	
	public static interface WordRangeListener{
		public void onCommonSelected();
		public void onAllSelected();
		public void onUncommonSelected();
		public void onDownloadConfirmed();
		public void onRangeReset();
	}
	public void setListener(WordRangeListener l){
		listener = l;
	}

	public WordRangeSettingDialog(Context context) {
		this.dialog = new Dialog(context);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.word_range_setting_popup);
		this.context = context;
	}

	public void show() {
		this.seekBar = (SeekBar) this.dialog
				.findViewById(R.id.word_range_bar);
		this.cancelButton = (TextView) this.dialog
				.findViewById(R.id.word_range_dialog_button_cancel);
		this.okButton = (TextView) this.dialog
				.findViewById(R.id.word_range_dialog_button_ok);
		this.promptText = (TextView) this.dialog.findViewById(R.id.word_range_prompt_tv);
		this.commonImage = (ImageView) this.dialog.findViewById(R.id.word_range_prompt_image1);
		this.uncommonImage = (ImageView) this.dialog.findViewById(R.id.word_range_prompt_image2);
		this.allImage = (ImageView) this.dialog.findViewById(R.id.word_range_prompt_image3);

		this.cancelButton.setOnClickListener(this);
		this.okButton.setOnClickListener(this);
		this.seekBar.setOnSeekBarChangeListener(this);
		savedRange = SettingsStore.getCommonWord(context);
		// Each range maps to a seek position: 1 gives 0, 2 gives 50 and 3 gives 100. A saved value
		// outside 1 to 3 matches none of the branches below, so the prompt views keep whatever the
		// layout gives them.
		this.seekBar.setProgress((savedRange-1)*50);
		if (savedRange ==1){
			promptText.setText(R.string.word_range_common_detail_text);
			commonImage.setVisibility(View.VISIBLE);
			uncommonImage.setVisibility(View.GONE);
			allImage.setVisibility(View.GONE);
		}
		else if(savedRange ==2){
			promptText.setText(R.string.word_range_uncommon_detail_text);
			commonImage.setVisibility(View.GONE);
			uncommonImage.setVisibility(View.VISIBLE);
			allImage.setVisibility(View.GONE);
		}
		else if(savedRange ==3){
			promptText.setText(R.string.word_range_all_detail_text);
			commonImage.setVisibility(View.GONE);
			uncommonImage.setVisibility(View.GONE);
			allImage.setVisibility(View.VISIBLE);
		}
		TypefaceUtils.applyBoldTypeface(context, cancelButton, okButton,
				promptText,(TextView) this.dialog
				.findViewById(R.id.word_range_tv));
		this.dialog.show();
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// Progress 0 to 25 means range 1, 26 to 74 means range 2, and 75 to 100 means range 3.
			// For example, 30 gives 2 and 75 gives 3. Only user drags count, so the snap in
			// onStopTrackingTouch does not change range again.
			if (progress <= 25) {
				range = 1;
				promptText.setText(R.string.word_range_common_detail_text);
				commonImage.setVisibility(View.VISIBLE);
				uncommonImage.setVisibility(View.GONE);
				allImage.setVisibility(View.GONE);
			} else if (progress < 75) {
				range = 2;
				promptText.setText(R.string.word_range_uncommon_detail_text);
				commonImage.setVisibility(View.GONE);
				uncommonImage.setVisibility(View.VISIBLE);
				allImage.setVisibility(View.GONE);
			} else {
				range = 3;
				promptText.setText(R.string.word_range_all_detail_text);
				commonImage.setVisibility(View.GONE);
				uncommonImage.setVisibility(View.GONE);
				allImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The thumb snaps to the nearest stop using the same thresholds as onProgressChanged, so
		// the thumb and range always agree. For example, 60 snaps to 50.
		int progress = seekBar.getProgress();
		if (progress <= 25)
			seekBar.setProgress(0);
		else if (progress < 75)
			seekBar.setProgress(50);
		else
			seekBar.setProgress(100);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.okButton)) {
			// Ranges 1 and 2 are saved right away with the typeface setting turned off, and the
			// dialog closes. Range 3 may need the extra font, so the dialog's fate is left to
			// selectRange.
			if(range == 1){
				SettingsStore.setTypeface(context, false);
				SettingsStore.setCommonWord(context, range);
				if(listener != null){
					listener.onCommonSelected();
				}
				dismiss();
			}else if(range == 2){
				SettingsStore.setTypeface(context, false);
				SettingsStore.setCommonWord(context, range);
				if(listener != null){
					listener.onUncommonSelected();
				}
				dismiss();
			}else if(range == 3){
				selectRange(3);
			}else{
				dismiss();
			}
			
			
			// The event is logged on every OK press, whatever branch ran, including range 0 and a
			// range 3 that was not saved.
			Analytics.onEventWithParam(context,
					"setting_word_range",
					"setting_word_range_key", range + "");
			
		} else if (v.equals(this.cancelButton)) {
			dismiss();
		}
	}
	
	/**
	 * In this class this is called only with 3, so the range-2 branches below never run from here.
	 * The first check that matches decides: download running, font queued, font available,
	 * otherwise a download prompt.
	 */
	private void selectRange(int range){
		// A download is already running, so the user only sees a toast. The listener hears
		// onDownloadConfirmed for range 3 and the dialog closes without saving the range.
		if(FontResourceHelper.isDownloading("typeface_kkdict")){
			Toast.makeText(context, R.string.setting_prompt_typefalse_downloading_auto_setting, Toast.LENGTH_SHORT).show();
			if(listener!=null){
				if(range == 2){
					// do nothing
				}else if(range == 3){
					listener.onDownloadConfirmed();
				}
			}
			dismiss();
		}else if(FontResourceHelper.isFontQueued("typeface_kkdict")){
			Toast.makeText(context, R.string.setting_prompt_typefalse_deleting, Toast.LENGTH_SHORT).show();
			return;
		}else if(FontResourceHelper.isFontAvailable("typeface_kkdict")){
			// If the font is installed, an update prompt is shown. Its text depends on whether
			// mobile data or another network is active, and a toast appears when neither is.
			if(FontResourceHelper.isFontInstalled("typeface_kkdict")){
				if(NetworkUtils.isMobileDataConnected(context)){
					showDownloadPrompt(R.string.setting_prompt_typefalse_update_mobiledata,range);
				}else if(NetworkUtils.isNetworkAvailable(context)){
					showDownloadPrompt(R.string.setting_prompt_typefalse_update,range);
				}else{
					Toast.makeText(
							context, R.string.setting_prompt_typefalse_update_not_network, Toast.LENGTH_SHORT)
							.show();
				}
			}else{
				boolean hasUpdate = false;
				hasUpdate = FontResourceHelper.hasFontUpdate(context, "typeface_kkdict");
				if(hasUpdate){
					
				}
				// If the typeface setting is off, the user is first asked through
				// showChangedPrompt, and ChangedPromptConfirmListener saves the range. If it is
				// already on, the range is saved and announced here.
				if(range == 2){
					if(!SettingsStore.isTypeface(context)){
						showChangedPrompt(range);
					}else{
						SettingsStore.setCommonWord(context, range);
						if(listener != null){
							listener.onUncommonSelected();
						}
					}
				}else if(range == 3){
					if(!SettingsStore.isTypeface(context)){
						showChangedPrompt(range);
					}else{
						SettingsStore.setCommonWord(context, range);
						if(listener != null){
							listener.onAllSelected();
						}
					}
				}
				// This runs even while the changed-setting prompt is open. That prompt is a
				// separate ConfirmDialog whose buttons close the range dialog again.
				dismiss();
			}
		}else{
			// Both branches of this check show the same download prompt: mobile-data wording,
			// normal wording, or a toast when there is no network.
			if(FontResourceHelper.isFontComplete(context, "typeface_kkdict")){
				if(NetworkUtils.isMobileDataConnected(context)){
					showDownloadPrompt(R.string.setting_prompt_typefalse_download_mobiledata,range);
				}else if(NetworkUtils.isNetworkAvailable(context)){
					showDownloadPrompt(R.string.setting_prompt_typefalse_download,range);
				}else{
					Toast.makeText(
							context, R.string.setting_prompt_typefalse_download_not_network, Toast.LENGTH_SHORT)
							.show();
				}
			}else{
				if(NetworkUtils.isMobileDataConnected(context)){
					showDownloadPrompt(R.string.setting_prompt_typefalse_download_mobiledata,range);
				}else if(NetworkUtils.isNetworkAvailable(context)){
					showDownloadPrompt(R.string.setting_prompt_typefalse_download,range);
				}else{
					Toast.makeText(
							context, R.string.setting_prompt_typefalse_download_not_network, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
	
	/**
	 * The ConfirmDialog gets a reference to this dialog, so its buttons can save, notify and close
	 * through this object's fields.
	 */
	private void showChangedPrompt(int range){
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setMessage(R.string.setting_prompt_typefalse_changeed);
		dialog.setNegativeText(R.string.no);
		dialog.setPositiveText(R.string.yes);
		
		dialog.setNegativeListener(new ChangedPromptDismissListener(this, dialog));
		dialog.setPositiveListener(new ChangedPromptConfirmListener(this, range, dialog));
		dialog.show();
	}
	
	private void showDownloadPrompt(int resId,int range){
		// A resource id of zero or less is logged and no prompt appears.
		if(resId <= 0){
			LogUtils.logError(resId);
			return;
		}
		// Network access is checked again here, so a prompt that is asked for while offline
		// becomes a toast instead of a dialog.
		if(NetworkUtils.isNetworkAvailable(context)){
			ConfirmDialog dialog = new ConfirmDialog(context);
			dialog.setMessage(resId);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			
			dialog.setNegativeListener(new DownloadPromptDismissListener(this, dialog));
			dialog.setPositiveListener(new DownloadPromptConfirmListener(this, range, dialog));
			dialog.show();
		}else{
			android.widget.Toast.makeText(context,
					R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}


}
