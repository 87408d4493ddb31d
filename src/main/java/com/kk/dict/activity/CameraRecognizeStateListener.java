/*
 * Mirrors the image view's paint state onto the camera activity. It stores whether recognition is
 * possible and switches the shutter button, hint views and hint text between a ready-to-recognize
 * look and a pending look.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.R;
import com.kk.dict.view.ImageTouchView;

class CameraRecognizeStateListener implements ImageTouchView.PaintStateListener {

    CameraRecognizeStateListener(final CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPaintStateChanged(boolean recognizable) {
        // The flag is stored first, before either branch changes the views.
        activity.canRecognize = recognizable;
        if (recognizable) {
            activity.shutterButton.setBackgroundResource(R.drawable.button_submit_selector);
            activity.indicatorLayout.setVisibility(View.GONE);
            activity.controlIndicator.setVisibility(View.VISIBLE);
            activity.indicationText.setText(R.string.click_to_recognize);
        } else {
            activity.shutterButton.setBackgroundResource(R.drawable.button_submit_pendding_selector);
            // Either list may be null, so each one is cleared only when present.
            if (activity.recognizedWords != null) {
                activity.recognizedWords.clear();
            }
            if (activity.resultItems != null) {
                activity.resultItems.clear();
            }
            // The adapter is notified after the lists are emptied so the grid drops the old
            // results before it is hidden.
            activity.resultAdapter.notifyDataSetChanged();
            activity.resultGrid.setVisibility(View.GONE);
            activity.shutterText.setText("识别");
            activity.indicationText.setText(R.string.paint_to_recognize);
        }
    }

    final CameraActivity activity;

}
