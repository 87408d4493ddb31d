/*
 * Shows a centered speaker image over an activity's content while the music stream's volume is
 * below a fifth of its maximum. The image is created on the first request to show it, added to the
 * first child of the content view, and centered by a one-shot layout listener once its size is
 * known. When monitoring is started, each volume change goes through VolumeHintCallback, which
 * forwards it to the supplied listener and then shows or hides the image.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kk.dict.R;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.VolumeMonitor;

public class VolumeHintController {

	/**
	 * E.g. a volume of 2 out of 15 gives 0.13 and counts as low, while 3 out of 15 gives exactly
	 * 0.2 and does not.
	 */
	private static final float VOLUME_RATIO_THRESHOLD = 0.2f;
	protected VolumeMonitor volumeMonitor;
	private Activity activity;
	private ImageView volumeImage;
	/**
	 * Passed as the animate flag when a volume change finds the level low, so false keeps the hint
	 * from appearing.
	 */
	boolean shouldShow;
	VolumeMonitor.VolumeListener callback;
	
	public VolumeHintController(Context context,VolumeMonitor.VolumeListener callback){
		if(context instanceof Activity){
			activity = (Activity) context;
		}else{
			throw new IllegalArgumentException("the context is not instanceof Activity");
		}
		this.callback = callback;
		volumeMonitor = new VolumeMonitor(activity);
	}

	public void showHintIfVolumeLow(boolean animate) {
		if (isVolumeLow()) {
			setHintVisible(animate);
		}
	}

	/**
	 * Does nothing when animate is false; otherwise the first call builds and attaches the image
	 * and later calls only make it visible again.
	 */
	final void setHintVisible(boolean animate) {
		if (animate) {
			if (volumeImage == null) {
				volumeImage = new ImageView(activity);
				volumeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				volumeImage.setImageResource(R.drawable.ic_volumn);
				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				ViewGroup root = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()
						.findViewById(android.R.id.content)).getChildAt(0);
				root.addView(volumeImage, p);
				volumeImage.getViewTreeObserver().addOnGlobalLayoutListener(new VolumeImageLayoutListener(this, volumeImage, root));
			} else {
				volumeImage.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Centers against the full screen size, not the parent's, e.g. a 200×200 image on a 1080×1920
	 * screen gets margins of 440 and 860; parents other than these three layout types get no
	 * margins.
	 */
	final void centerView(ImageView imageView, ViewGroup parent) {
		int width = imageView.getMeasuredWidth();
		int height = imageView.getMeasuredHeight();

		int marginLeft = (GlobalUtils.getScreenWidth(activity) - width) / 2;
		int marginTop = (GlobalUtils.getScreenHeight(activity) - height) / 2;
		if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.leftMargin = marginLeft;
			params.topMargin = marginTop;
			imageView.setLayoutParams(params);
		} else if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.leftMargin = marginLeft;
			params.topMargin = marginTop;
			imageView.setLayoutParams(params);
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			params.leftMargin = marginLeft;
			params.topMargin = marginTop;
			imageView.setLayoutParams(params);
		}
	}

	public void hideHint() {
		if (volumeImage != null) {
			volumeImage.setVisibility(View.GONE);
		}
	}

	final boolean isVolumeLow() {
		int volume = (volumeMonitor.getVolume( AudioManager.STREAM_MUSIC));
		int maxVolume = volumeMonitor.getMaxVolume(AudioManager.STREAM_MUSIC);
		// A zero maximum makes the float division yield NaN or infinity, so the method then
		// returns false.
		float ratio = 1.0f*volume / maxVolume;
		return ratio < VOLUME_RATIO_THRESHOLD;
	}
	
	public void setShouldShow( boolean shouldShow){
		this.shouldShow = shouldShow;
	}
	
	/**
	 * Each call hands the monitor a new callback object.
	 */
	public void startMonitoring(){
		volumeMonitor.startMonitoring(new VolumeHintCallback(this));
	}
	
	public void stopMonitoring(){
		volumeMonitor.stopMonitoring();
	}
}
