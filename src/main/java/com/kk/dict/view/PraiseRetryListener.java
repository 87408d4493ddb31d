/*
 * Sends the praise request for the gallery's current card after the first-use praise guide is
 * confirmed, then plays the button click animation. The result is delivered to the gallery's
 * onHttpRequestResult because the fragment is passed as the listener.
 */
package com.kk.dict.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.kk.dict.R;
import com.kk.dict.utils.MomentHttpAsyncHelper;
import com.kk.dict.view.card.CardItem2;

/**
 * 点赞引导对话框的按钮点击后对当前卡片执行赞操作的监听器
 */
class PraiseRetryListener implements View.OnClickListener {

    final MomentGalleryFragment2 fragment;

    PraiseRetryListener(MomentGalleryFragment2 momentgalleryfragment) {
        fragment = momentgalleryfragment;
    }

    @Override
    public void onClick(View view) {
        // Uses the adapter's card at position 0, the same card the direct praise path in onClick
        // uses.
        CardItem2 currentCard = (CardItem2)fragment.cardAdapter.getCardAt(0);
        
        MomentHttpAsyncHelper.getInstance(fragment.context).praise(currentCard, fragment);
        final Animation click = AnimationUtils.loadAnimation(fragment.context, R.anim.button_click);
        fragment.praiseButton.startAnimation(click);
    } 
}
