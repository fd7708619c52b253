/*
 * Groups sub-questions under one shared stem and derives its answer state from theirs. Selected
 * and wrong are true if any sub-question is, right is true only if all are, and the score is split
 * evenly over the sub-questions.
 */
package com.welvobex.app.zcksdq.question;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RootQuestion extends Question {
    public List<Question> questions = new ArrayList<>();
    public RootQuestion(@NonNull String html, Question parent) {
        super(0, html, parent);
    }

    public void addQuestion(Question question) {
        // Re-parents the sub-question so that its getTopQuestion leads here.
        question.setParent(this);
        questions.add(question);
    }

    public void removeQuestion(Question question) {
        questions.remove(question);
    }

    public int questionCount() {
        return questions.size();
    }

    public void trimToAnswerCount() {
        ((ArrayList<?>)questions).trimToSize();
    }

    @Override
    public boolean hasSelected() {
        boolean result = false;
        for (Question question : questions)
            result |= question.hasSelected();
        return result;
    }

    /**
     * Checks each sub-question's hasSelected, not allSelected, and an empty group counts as all
     * selected.
     */
    @Override
    public boolean allSelected() {
        boolean result = true;      // 判断是否所有题干都有答案
        for (Question question : questions)
            result &= question.hasSelected();
        return result;
    }

    @Override
    public boolean hasChoosingWrong() {
        boolean result = false;
        for (Question question : questions)
            result |= question.hasChoosingWrong();
        return result;
    }

    @Override
    public boolean isChoosingRight() {
        // An empty group counts as right, while its score is 0.
        boolean result = true;
        for (Question question : questions)
            result &= question.isChoosingRight();
        return result;
    }

    @Override
    public double getScore(long totalScore) {
        int count = questionCount();
        double score = 0;
        for (int i = 0; i < count; ++i) {
            Question q = questions.get(i);
            if (q.isChoosingRight()) {
                // Integer division happens before floor. With 10 points over 3 sub-questions, each
                // right one adds 3, so all right gives 9. No division runs when the group is
                // empty.
                score +=  Math.floor(totalScore / count);
            }
        }
        return score;
    }

    @Override
    public String getRightAnswer() {
        return null;
    }
}
