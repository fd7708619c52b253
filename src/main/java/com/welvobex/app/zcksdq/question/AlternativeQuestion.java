/*
 * Models a question whose options are only counted, not stored, and are coded by consecutive
 * letters from a start character. The chosen option and the correct answer are both bit masks in
 * which bit i stands for option i. A selection holds at most one bit, while the correct mask may
 * hold several.
 */
package com.welvobex.app.zcksdq.question;

import android.support.annotation.NonNull;

public class AlternativeQuestion extends Question{
    /**
     * Holds 2^index of the chosen option, or 0 when nothing is chosen.
     */
    private long _selectedAnswerValue = 0;
    private char _startCode = 'A';
    public AlternativeQuestion(int answerCount, long answerValue, @NonNull String html, Question parent) {
        super(answerValue, html, parent);
        _answerCount = answerCount;
    }

    public int getAnswerCount() {
        return _answerCount;
    }

    public String getAnswerCode(int index) {
        return String.valueOf((char)(_startCode + index));
    }

    public void setStartCode(char startCode) {
        this._startCode = startCode;
    }

    /**
     * An index outside 0 to answerCount-1 clears the choice instead of throwing.
     */
    public void setSelected(int index) {
        if (index >= _answerCount || index < 0)
            _selectedAnswerValue = 0;
        else
            _selectedAnswerValue = (long) Math.pow(2, index);
    }

    public int getSelected() {
       return (_selectedAnswerValue == 0)? -1 : (int) (Math.log(_selectedAnswerValue)/ Math.log(2));
    }

    @Override
    public String getRightAnswer() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _answerCount; ++i) {
            // With start 'A' and a correct mask of 5 (binary 101), options A and C are
            // highlighted.
            if (((long) Math.pow(2, i) & _correctAnswerValue) > 0) {
                sb.append("<span style=\"background:#BDD3F7\">");
                sb.append((char)(_startCode + i));
                sb.append("</span> ");
            }
        }
        return new String(sb);
    }

    @Override
    public boolean hasSelected() {
        return _selectedAnswerValue > 0;
    }

    @Override
    public boolean allSelected() {
        return hasSelected();
    }

    @Override
    public boolean hasChoosingWrong() {
        return  _selectedAnswerValue != _correctAnswerValue && _selectedAnswerValue > 0;
    }

    @Override
    public boolean isChoosingRight() {
        // Also true when nothing is chosen and the correct mask is 0.
        return _selectedAnswerValue == _correctAnswerValue;
    }

    @Override
    public double getScore(long totalScore) {
        return isChoosingRight() ? totalScore : 0;
    }
}
