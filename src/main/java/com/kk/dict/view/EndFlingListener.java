/*
 * Runs when a card fling animation ends. It removes the top card, adds the next adapter item at
 * the bottom of the stack, clears the fling flags, lays the stack out again, and reports the
 * thrown card as exited for a left fling or entered for a right one.
 */
package com.kk.dict.view;

import android.view.View;

import com.nineoldandroids.animation.Animator;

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
		// Adapter position of the top card: currentIndex is the bottom child, so 3 cards with
		// currentIndex 5 give top card 5 - 2 = 3.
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
