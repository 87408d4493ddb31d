package com.kk.dict.view.card;

public class CardItem {

    /** Local id of the card's moment */
    public int id;

    private int cardType;

    private CardClickListener clickListener;

    private CardDataListener dataListener;

    public interface CardClickListener {
        /** The card was tapped */
        default void onCardClick(CardItem card) {
        }

        /** The card was swiped off to the left */
        default void onCardSwipedLeft() {
        }

        /** The card was swiped off to the right */
        default void onCardSwipedRight() {
        }

        /** The card left the stack (after a swipe to either side) */
        default void onCardDismissed() {
        }

        /** The stack moved on to the next card (after a swipe to either side) */
        default void onPageSwiped() {
        }

        /*
         * Declared by some fragments beside the events above, with the same
         * work. CardContainer reports each swipe once, through the events
         * above, and does not call these two.
         */
        default void onCardSwiped() {
        }

        default void onCardShown() {
        }
    }

    public interface CardDataListener {
        default void createCard(CardItem card) {
        }
    }

    public CardItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public CardClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(CardClickListener listener) {
        this.clickListener = listener;
    }

    public void setCardClickListener(CardClickListener listener) {
        this.clickListener = listener;
    }

    public CardDataListener getDataListener() {
        return dataListener;
    }

    public void setDataListener(CardDataListener listener) {
        this.dataListener = listener;
    }

    public void setCardDataListener(CardDataListener listener) {
        this.dataListener = listener;
    }
}
