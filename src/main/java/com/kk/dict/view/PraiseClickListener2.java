/*
 * Runs the fragment's praise step after the praise guide is clicked. It sends a praise request for
 * the top card with the fragment as callback, so the reply arrives as request 7, and it plays the
 * button's click animation.
 */
package com.kk.dict.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.kk.dict.R;
import com.kk.dict.utils.MomentHttpAsyncHelper;
import com.kk.dict.view.card.CardItem2;

class PraiseClickListener2 implements View.OnClickListener {
	final MomentPraiseFragment fragment;

	PraiseClickListener2(MomentPraiseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		CardItem2 card = (CardItem2) fragment.adapter.getReversedItem(0);
		MomentHttpAsyncHelper.getInstance(fragment.context).praise(card, fragment);
		Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.button_click);
		fragment.praiseButton.startAnimation(animation);
	}
}
