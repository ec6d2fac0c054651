/*
 * Empty BaseCard subclass; its implicit constructor gives type CARD_COMMON.
 */
package com.baidu.resultcard.card;

public class CardVariantG extends BaseCard {

}
