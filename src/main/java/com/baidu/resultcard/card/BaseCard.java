/*
 * Base for result cards: each card takes its type from the constructor, CARD_COMMON by default,
 * and copies the shared context from CardLibrary when built.
 */
package com.baidu.resultcard.card;

import android.content.Context;

import com.baidu.resultcard.CardLibrary;

public abstract class BaseCard {

    protected CardLibrary.CardType cardType;
    protected Context mContext;

    public BaseCard() {
        this(CardLibrary.CardType.CARD_COMMON);
    }

    public BaseCard(CardLibrary.CardType type) {
        mContext = CardLibrary.getContext();
        cardType = type;
    }

}
