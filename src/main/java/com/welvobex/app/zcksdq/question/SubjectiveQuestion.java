/*
 * Models a free-text question: it counts as answered once answer text is set, and setOver switches
 * all-selected, wrong and right together. It always scores 0.
 */
package com.welvobex.app.zcksdq.question;

import android.support.annotation.NonNull;

public class SubjectiveQuestion extends Question {
    public String answer = null;
    private boolean _over = false;

    public SubjectiveQuestion(@NonNull String html, Question parent) {
        super(0, html, parent);
    }

    @Override
    public boolean hasSelected() {
        return answer != null;
    }

    @Override
    public boolean allSelected() {
        return _over;
    }

    /**
     * With text set and the question over, Question.getHighlightType reports ChoosingWrong,
     * because wrongness is checked before rightness.
     */
    @Override
    public boolean hasChoosingWrong() {
        return _over;
    }

    @Override
    public boolean isChoosingRight() {
        return _over;
    }

    public void setOver(boolean over) {
        _over = over;
    }

    @Override
    public double getScore(long totalScore) {
        return 0;
    }

    @Override
    public String getRightAnswer() {
        return null;
    }
}
