/*
 * Models a question that stores its options as Answer objects in list order, with the correct
 * answer as a bit mask where bit i marks option i. Each option's correct flag is fixed from the
 * mask when the option is added. The chosen flags of the options are folded back into a mask to
 * grade the question.
 */
package com.welvobex.app.zcksdq.question;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ChoiceQuestion extends Question {
    public List<Answer> answers = new ArrayList<>();

    public ChoiceQuestion(long answerValue, @NonNull String html, Question parent) {
        super(answerValue, html, parent);
    }

    public void addAnswer(Answer answer) {
        if (answers == null) {
            answers = new ArrayList<>();
        }
        // The bit for the new option is its position before adding, so options must be added in
        // mask order. With a mask of 6 (binary 110), the second and third options added become
        // correct.
        answer.right = (_correctAnswerValue & (long)Math.pow(2, answers.size())) > 0;
        answer.setParent(this);
        answers.add(answer);
    }

    public void sortAnswers() {
    }

    public Answer getAnswer(int index) {
        return answers.get(index);
    }

    public void removeAnswer(Answer answer) {
        // Lookup uses Answer.equals, so it matches by exercise ID and code rather than by
        // identity.
        int index = answers.indexOf(answer);
        // If the option is not found, both the list and the mask are left unchanged. Otherwise,
        // with a mask of 11 (binary 1011), removing index 1 keeps bit 0 and shifts bits 2 and 3
        // down, giving 5 (binary 101).
        if (index < 0)
            return;
        // Later options move down one position, so their bits of the correct mask move down too.
        _correctAnswerValue = (_correctAnswerValue & ((1L << index) - 1)) | ((_correctAnswerValue >> (index + 1)) << index);
        answers.remove(index);
    }

    public long answerCount() {
        return answers.size();
    }

    public long getSelectedValue() {
        long result = 0;
        for (int i = 0; i < answers.size(); ++i) {
            if (answers.get(i).selected) {
                // Bits follow list position, which matches the bit order used by addAnswer.
                result |= (long) Math.pow(2, i);
            }
        }
        return result;
    }

    /**
     * Assumes answers is an ArrayList, as created with the question.
     */
    public void trimToAnswerCount() {
        ((ArrayList<?>)answers).trimToSize();
    }

    @Override
    public EAnswerHighlightType getHighlightType() {
        // A question with no options is shown as not chosen but right.
        if (answerCount() == 0)
            return EAnswerHighlightType.NotChoosingButRight;
        return super.getHighlightType();
    }

    @Override
    public String getRightAnswer() {
        StringBuilder sb = new StringBuilder();
        for (Answer answer : answers) {
            if (answer.right) {
                char code = (char)answer._code;
                sb.append("<span style=\"background:#BDD3F7\">");
                sb.append(code);
                sb.append(" : ");
                sb.append(answer.html);
                sb.append("</span> ");
            }
        }
        return new String(sb);
    }

    @Override
    public boolean hasSelected() {
        return getSelectedValue() > 0;
    }

    @Override
    public boolean allSelected() {
        return hasSelected();
    }

    @Override
    public boolean hasChoosingWrong() {
        for (Answer answer : answers) {
            // Uses each option's own correct flag, not the mask.
            if (!answer.right && answer.selected) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChoosingRight() {
        // This needs an exact mask match, so choosing only some of the correct options counts as
        // not right.
        return getSelectedValue() == _correctAnswerValue;
    }

    @Override
    public double getScore(long totalScore) {
        return isChoosingRight() ? totalScore : 0;
    }
}
