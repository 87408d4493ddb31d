package com.kk.dict.view.card.order;

/**
 * How CardContainer stacks its cards: Ordered puts them straight on each
 * other, Disordered turns each a little, like a heap of cards on a table.
 */
public enum CardOrder {
    Ordered,
    Disordered
}
