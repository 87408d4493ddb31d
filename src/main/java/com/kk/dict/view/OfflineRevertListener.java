/*
 * Performs the revert step after the first-use revert guide is confirmed, repeating the direct
 * branch in the gallery's onClick. It writes straight to the gallery's package-visible fields
 * (cardContainer, pageUpButton, cardIndex) and then refreshes the shown card.
 */
package com.kk.dict.view;

import android.view.View;

import com.kk.dict.R;

/**
 * 撤销引导对话框的按钮点击后执行撤销的监听器
 */
class OfflineRevertListener implements View.OnClickListener {
    final MomentGalleryFragment2 fragment;

    OfflineRevertListener(MomentGalleryFragment2 momentgalleryfragment) {
        fragment = momentgalleryfragment;
    }
    
    @Override
    public void onClick(View view) {
        // 如果无法继续撤销，需要将撤销按钮置为不可点击
        if (!fragment.cardContainer.revert()) {
            fragment.pageUpButton.setClickable(false);
            fragment.pageUpButton.setBackgroundResource(R.drawable.moment_gallery_page_up_offline);
        }
        // Keeps cardIndex at 0 or above, so refreshCurrentCard reads within cards.
        if (fragment.cardIndex > 0) {
            fragment.cardIndex--;
        }
        fragment.refreshCurrentCard();
    }
}
