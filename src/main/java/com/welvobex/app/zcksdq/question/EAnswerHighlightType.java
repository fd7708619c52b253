/*
 * Lists the ways an option or question can be highlighted after answering.
 */
package com.welvobex.app.zcksdq.question;

public enum EAnswerHighlightType {
    None,
    ChoosingRight,
    NotChoosingButRight,
    ChoosingWrong,
}
