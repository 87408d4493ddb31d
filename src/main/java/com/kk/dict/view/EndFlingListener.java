package com.kk.dict.view;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * 顶上的卡片飞出屏幕后: 移除它, 报告左滑(onCardExited)或右滑(onCardEntered)的是第几张,
 * 从适配器补一张到底下, 其余卡片重新叠放.
 */
class EndFlingListener extends SwipeCards.CardAnimatorListener {
	final SwipeCards cards;

	EndFlingListener(SwipeCards cards) {
		cards.super();
		this.cards = cards;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		int count = cards.getChildCount();
		if (count == 0) {
			return;
		}
		View topCard = cards.getChildAt(count - 1);
		int index = cards.currentIndex - (count - 1);
		cards.removeView(topCard);

		if (cards.adapter != null && cards.currentIndex + 1 < cards.adapter.getCount()) {
			cards.currentIndex++;
			cards.addView(cards.adapter.getView(cards.currentIndex, null, cards), 0);
		}
		cards.isFront = true;
		cards.flingDone = false;
		cards.restackCards();
		cards.fanOutCards();

		if (cards.flingListener != null) {
			if (cards.flingLeft) {
				cards.flingListener.onCardExited(cards, index);
			} else if (cards.flingRight) {
				cards.flingListener.onCardEntered(cards, index);
			}
		}
		cards.flingLeft = false;
		cards.flingRight = false;
	}
}
