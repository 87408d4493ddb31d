/*
 * Shows a dialog where the user picks one of three text-size levels with a seek bar, beside three
 * HTML previews built from size styles 1, 2 and 3. show() must run before anything else works: it
 * looks up the views, fills the previews, and sets the bar from the stored size. It also registers
 * a layout listener that marks the stored level's preview once. Dragging maps progress to a level
 * and marks the matching preview, and releasing snaps the bar to 0, 50 or 100. OK stores the level
 * and notifies the listener only if the user dragged; both buttons close the dialog.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.request.FontStyleHelper;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.utils.TypefaceUtils;

public class FontSizeDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Used for typefaces, HTML building and the settings store.
	 */
	private Context context;
	private Dialog dialog;
	private SeekBar seekBar;
	DetailContentView previewOne;
	DetailContentView previewTwo;
	DetailContentView previewThree;
	private TextView cancelButton;
	private TextView okButton;
	/**
	 * Stays 0 until the user drags the bar, then holds 1 to 3. onClick saves nothing while it is
	 * 0.
	 */
	private int selectedLevel;
	/**
	 * Set by FontSizePreviewLayoutListener so the initial marking runs on the first layout pass
	 * only.
	 */
	boolean previewApplied = false;
	private OnFontSizeSelectedListener selectionListener;

	/**
	 * Sample entry HTML, the same for all three previews, so only the size style differs between
	 * them.
	 */
	public final String sampleHtml = "<p><span class=\"py\">zì <b class=\"zy\">ㄗˋ</b></span></p>"
			+ "<ul><li><u>用来记录语言的符号</u></li><p class=\"sub\">文<b>～</b>。汉<b>～</b>。<b>～</b>符。<b>～</b>母。<b>～</b>典。<b>～</b>句。<b>～</b>里行<span class=\"en\">[háng ]</span>间。<b>～</b>斟句酌。</p></ul>";

	/**
	 * Only the layout is set here; the view fields stay null until show() looks them up.
	 */
	public FontSizeDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.setting_font_size_dialog);
	}

	public void setSelectionListener(OnFontSizeSelectedListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Each call looks up the views again and adds another layout listener. Progress is derived
	 * from the stored level, for example level 2 gives (2 - 1) * 50 = 50.
	 */
	public void show() {
		seekBar = (SeekBar) dialog.findViewById(R.id.setting_font_size_dialog_seekbar);
		previewOne = (DetailContentView) dialog.findViewById(R.id.setting_textsize_preview1_id);
		previewTwo = (DetailContentView) dialog.findViewById(R.id.setting_textsize_preview2_id);
		previewThree = (DetailContentView) dialog.findViewById(R.id.setting_textsize_preview3_id);
		cancelButton = (TextView) dialog.findViewById(R.id.setting_font_size_dialog_button_cancel);
		okButton = (TextView) dialog.findViewById(R.id.setting_font_size_dialog_button_ok);
		TypefaceUtils.applyBoldTypeface(context, cancelButton, okButton,
				(TextView) dialog.findViewById(R.id.setting_font_size_dialog_title));
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		
		String sharedHtml = sampleHtml;
		// Computed once and shared, so each preview differs only in the size style put in front of
		// it.
		sharedHtml = FontStyleHelper.buildFontFaceCss(context, sharedHtml);
		
		// Each preview gets the size style for its level, then the shared string, then the sample
		// again.
		String innerHtmlOne = DictDatabase.getInstance().getSizeStyle(1);
		innerHtmlOne = innerHtmlOne + sharedHtml;
		previewOne.setWebContent(innerHtmlOne + sampleHtml);
		
		String innerHtmlTwo = DictDatabase.getInstance().getSizeStyle(2);
		innerHtmlTwo = innerHtmlTwo + sharedHtml;
		previewTwo.setWebContent(innerHtmlTwo + sampleHtml);
		
		String innerHtmlThree = DictDatabase.getInstance().getSizeStyle(3);
		innerHtmlThree = innerHtmlThree + sharedHtml;
		previewThree.setWebContent(innerHtmlThree + sampleHtml);
		
		
		int fontSize = SettingsStore.getTextSize(context);
		seekBar.setMax(100);
		// 字号 1/2/3 对应进度 0/50/100
		seekBar.setProgress((fontSize - 1) * 50);
		// The initial marking is left to a global layout callback instead of being done here, and
		// it uses the stored size instead of selectedLevel.
		previewThree.getViewTreeObserver().addOnGlobalLayoutListener(new FontSizePreviewLayoutListener(this, fontSize));
		dialog.show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (progress < 25) {
				selectedLevel = 1;
				previewTwo.setShow(1);
				previewThree.setShow(1);
				previewOne.setShow(2);
			} else if (progress < 75) {
				selectedLevel = 2;
				previewOne.setShow(1);
				previewThree.setShow(1);
				previewTwo.setShow(2);
			} else {
				selectedLevel = 3;
				previewOne.setShow(1);
				previewTwo.setShow(1);
				previewThree.setShow(2);
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		if (progress < 25) {
			seekBar.setProgress(0);
		} else if (progress < 75) {
			seekBar.setProgress(50);
		} else {
			seekBar.setProgress(100);
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Views are compared against the two buttons found in show(); other views are ignored.
		if (v.equals(okButton)) {
			if (selectedLevel > 0) {
				SettingsStore.setTextSize(context, selectedLevel);
				if (selectionListener != null) {
					selectionListener.onFontSizeSelected(selectedLevel);
				}
			}
			dismiss();
		} else if (v.equals(cancelButton)) {
			dismiss();
		}
	}

	/**
	 * Called with the new level, 1 to 3, after it has been written to SettingsStore.
	 */
	public interface OnFontSizeSelectedListener {
		void onFontSizeSelected(int level);
	}
}
