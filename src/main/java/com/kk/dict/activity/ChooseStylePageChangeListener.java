/*
 * Keeps the style chooser's two tabs in step with the view pager. On each page selection it gives
 * one tab the selected colour and a visible indicator image, and gives the other the unselected
 * colour with its image hidden. The page is written to both the static
 * ChooseStyleActivity.selectedPage and the instance field currentPage.
 */
package com.kk.dict.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

class ChooseStylePageChangeListener implements ViewPager.OnPageChangeListener {

    ChooseStylePageChangeListener(final ChooseStyleActivity activity, final int selectedColor, final int unselectedColor) {
        this.activity = activity;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    /**
     * Scroll progress and scroll state are ignored; only the final selection matters.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only pages 0 and 1 are handled; any other position changes nothing.
        if (position == 0) {
            ChooseStyleActivity.selectedPage = 0;
            activity.mimeImage.setVisibility(View.VISIBLE);
            activity.mimeText.setTextColor(selectedColor);
            activity.previewText.setTextColor(unselectedColor);
            activity.previewImage.setVisibility(View.INVISIBLE);
            activity.currentPage = 0;
        } else if (position == 1) {
            ChooseStyleActivity.selectedPage = 1;
            activity.mimeImage.setVisibility(View.INVISIBLE);
            activity.previewImage.setVisibility(View.VISIBLE);
            activity.mimeText.setTextColor(unselectedColor);
            activity.previewText.setTextColor(selectedColor);
            activity.currentPage = 1;
        }
    }

    final ChooseStyleActivity activity;
    final int selectedColor;
    final int unselectedColor;

}
