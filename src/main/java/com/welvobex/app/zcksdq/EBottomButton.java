/*
 * Identifies each bottom-bar button; CheckButton stores one as its type.
 */
package com.welvobex.app.zcksdq;

public enum EBottomButton {
  PREV,
  NEXT,
  COLLECT,
  NOTE,
  CARD,
  PAPER,
  CLOCK,
  BUG;
}
