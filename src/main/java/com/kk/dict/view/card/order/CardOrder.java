/*
 * Chooses whether CardContainer stacks cards straight or with random tilts.
 */
package com.kk.dict.view.card.order;

public enum CardOrder {
    Ordered,
    Disordered
}
