/*
 * Models a fill-in question with a correct mask of 0 and no answer state: it never reports a
 * choice, a wrong answer or a right answer, it scores 0, and its right-answer text is null.
 */
package com.welvobex.app.zcksdq.question;

import android.support.annotation.NonNull;

public class FillInBlankQuestion extends Question {

    public FillInBlankQuestion(@NonNull String html, Question parent) {
        super(0, html, parent);
    }

    @Override
    public boolean allSelected() {
        return false;
    }

    @Override
    public String getRightAnswer() {
        return null;
    }

    @Override
    public double getScore(long totalScore) {
        return 0;
    }

    @Override
    public boolean hasChoosingWrong() {
        return false;
    }

    @Override
    public boolean hasSelected() {
        return false;
    }

    @Override
    public boolean isChoosingRight() {
        return false;
    }
}
