/*
 * Controls a brightness dialog with a seek bar that sets the window brightness of the host
 * Activity and stores the chosen level through BrightnessUtils. showDialog must run before
 * anything else: it looks up the views, hooks this object up as the seek bar listener, and then
 * calls syncProgressWithSystem. That method shows a saved level from 5 to 100 as manual mode, and
 * otherwise shows the follow-system look with the bar placed from the system brightness. The
 * context is cast to Activity whenever the window brightness is set.
 */
package com.kk.dict.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.BrightnessUtils;
import com.kk.dict.utils.TypefaceUtils;

public class BrightnessDialog implements SeekBar.OnSeekBarChangeListener {
    private SeekBar brightnessBar;
    private Dialog dialog;
    /**
     * Holds the last level set by a drag and is 5 or more once set. It stays 0 until the user
     * first moves the bar, and onStopTrackingTouch maps 0 to 5.
     */
    private int brightness;
    private Context context;
    private TextView nightText;
    private TextView dayText;
    private ImageView followSystemImage;

    public BrightnessDialog(Context context) {
        dialog = new Dialog(context);
        // 1 is Window.FEATURE_NO_TITLE. Android requires it to be requested before setContentView,
        // and throws otherwise.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.brightness_setting_popup);
        this.context = context;
    }

    public void showDialog() {
        // Views are looked up again on each showing, so the fields that setFollowSystemStyle uses
        // stay null until showDialog has run.
        this.brightnessBar = (SeekBar)this.dialog.findViewById(R.id.brightness_bar);
        View followSystemLine = this.dialog.findViewById(R.id.follow_system_line_id);
        this.followSystemImage = (ImageView)this.dialog.findViewById(R.id.follow_system_image_id);
        this.nightText = (TextView)this.dialog.findViewById(R.id.night_tv);
        this.dayText = (TextView)this.dialog.findViewById(R.id.day_tv);

        TypefaceUtils.applyTypeface(context, (TextView)this.dialog.findViewById(R.id.brightness_tv), (TextView)this.dialog.findViewById(R.id.follow_system_brightness), (TextView)this.dialog.findViewById(R.id.day_tv), (TextView)dialog.findViewById(R.id.night_tv));
        // Clicks on the follow-system row go to a listener that is given this dialog.
        followSystemLine.setOnClickListener(new ShareClickListener(this));
        this.brightnessBar.setOnSeekBarChangeListener(this);
        syncProgressWithSystem();
        this.dialog.show();
    }

    public void dismissDialog() {
        this.dialog.dismiss();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            // Progress is offset by 5, so progress 0 gives 5 and progress 40 gives 45. Only user
            // drags count, so the setProgress calls in syncProgressWithSystem leave the window
            // alone.
            this.brightness = 5 + progress;
            if(this.brightness < 5) {
                this.brightness = 5;
            }

            if(this.brightness >= 5) {
                BrightnessUtils.setWindowBrightness((Activity)this.context, this.brightness);
            }
        }

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        this.setFollowSystemStyle(false);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Zero here means the user touched the bar but never moved it.
        if(this.brightness == 0) {
            this.brightness = 5;
        }

        // Only levels from 5 to 100 are stored. syncProgressWithSystem treats any other saved
        // value as follow-system mode.
        if(this.brightness >= 5 && this.brightness <= 100) {
            BrightnessUtils.saveBrightness(context, this.brightness);
        }

    }

    private void syncProgressWithSystem() {
        if(this.brightnessBar != null && this.context != null) {
            int settingBrightness = BrightnessUtils.getSavedBrightness(context);
            // A saved level in range means the user chose it. For example, a saved 60 restores
            // progress 55 and applies 60 to the window again.
            if(settingBrightness >= 5 && settingBrightness <= 100) {
                this.brightnessBar.setProgress(settingBrightness - 5);
                BrightnessUtils.setWindowBrightness((Activity) this.context, settingBrightness);
            } else {
                this.setFollowSystemStyle(true);
                // system brightness is 0..255, the bar shows percent minus the 5 offset
                int sysBrightness = BrightnessUtils.getSystemBrightness(this.context);
                if(sysBrightness > 0 && sysBrightness <= 255) {
                    // With integer math, a system value of 128 gives 12800/255 = 50, minus 5 is
                    // progress 45. A value of 10 gives 3 - 5 = -2, which is clamped to 0.
                    int tmpBrightness = sysBrightness * 100 / 255 - 5;
                    if(tmpBrightness < 0) {
                        tmpBrightness = 0;
                    }

                    this.brightnessBar.setProgress(tmpBrightness);
                }
            }

        }
    }

    @SuppressLint({"NewApi"})
    final void setFollowSystemStyle(boolean isFollowed) {
        if(isFollowed) {
            this.followSystemImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
            Drawable progressBar = this.context.getResources().getDrawable(R.drawable.brightness_bar_bg_layer_sys);
            this.brightnessBar.setProgressDrawable(progressBar);
            this.nightText.setTextColor(this.context.getResources().getColor(R.color.text_gray_cccccc));
            this.dayText.setTextColor(this.context.getResources().getColor(R.color.text_gray_cccccc));
        } else {
            this.followSystemImage.setBackgroundResource(R.drawable.fontsize_bg);
            LayerDrawable progress = (LayerDrawable)this.context.getResources().getDrawable(R.drawable.brightness_bar_bg_layer);
            this.brightnessBar.setProgressDrawable(progress);
            this.nightText.setTextColor(this.context.getResources().getColor(R.color.text_gray_333333));
            this.dayText.setTextColor(this.context.getResources().getColor(R.color.text_gray_333333));
        }

    }

    final void resetBrightness() {
        // Passes -1 to setWindowBrightness and saves 0. Because 0 is outside 5 to 100, the next
        // syncProgressWithSystem takes the follow-system branch.
        BrightnessUtils.setWindowBrightness((Activity)this.context, -1);
        BrightnessUtils.saveBrightness(this.context, 0);
    }

}
