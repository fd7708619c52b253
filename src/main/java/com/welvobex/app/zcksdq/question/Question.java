/*
 * Forms the common base of all question kinds: identity and bookkeeping fields, the correct-answer
 * mask, and abstract queries on the user's answers. Subclasses supply these queries, and
 * getHighlightType combines them into one highlight state. Questions nest through weak parent
 * links from QuestionBase, and equality depends only on the exercise ID.
 */
package com.welvobex.app.zcksdq.question;

import android.os.Bundle;
import android.support.annotation.NonNull;

public abstract class Question extends QuestionBase {
    public long exerciseID = 0;         // 对于某一道题目的唯一ID
    public long questionID = 0;
    public long chapterID = 0;      // 所属的章节ID
    public long parentID = 0;
    public long topID = 0;
    public long questionCode = 0;
    public long version = 0;
    protected int _answerCount = 0;      // 选项个数
    /**
     * Bit mask of correct options, with bit i for option i. It is 0 for the kinds here that have
     * no options.
     */
    protected long _correctAnswerValue = 0;
    public QuestionAnalytical analytical = null;
    public EQuestionType type = EQuestionType.UnKnow;
    public ENoteType noteType = ENoteType.UnKnow;
    public String note = null;

    public String descriptionTitle = null;
    public String descriptionContent = null;

    public long noteTime = 0;        // 将题目标记为喜爱 或 将题目记录为笔记时，所对应的时间戳
    public long wrongTimes = 0;      // 在错题集中答错的次数
    public long wrongLastTime = 0;

    public Bundle getBundle() {
        return new Bundle();
    }

    protected static void putQuestionInBundle(Bundle bundle, Question question) {
    }

    public Question(long answerValue, @NonNull String html, Question parent) {
        super(html, parent);
        this._correctAnswerValue = answerValue;
    }

    /**
     *  判断题目是否已经有了答案
     *  */
    public abstract boolean hasSelected();

    /**
     *  判断题目所有小题是否都有答案
     *  */
    public abstract boolean allSelected();

    /**
     *  判断题目是否已有答案中是否有错误的答案
     *  */
    public abstract boolean hasChoosingWrong();

    /**
     *  判断题目是否均已选是正确的
     *  */
    public abstract boolean isChoosingRight();

    public long getCorrectAnswerValue() {
        return  _correctAnswerValue;
    }

    /**
     * 获得题目的得分
     * @param totalScore 该题的总分
     *  */
    public abstract double getScore(long totalScore);

    /**
     * 获得题目的正确答案
     *  */
    public abstract String getRightAnswer();

    public EAnswerHighlightType getHighlightType() {
        // Order matters: no answer takes priority over everything, and a wrong choice takes
        // priority over a fully right one. An answer that is neither wrong nor complete, such as
        // one of two correct options, gives NotChoosingButRight.
        if (!hasSelected()) {
            return EAnswerHighlightType.None;
        }
        if (hasChoosingWrong()) {
            return EAnswerHighlightType.ChoosingWrong;
        }
        if (isChoosingRight()) {
            return EAnswerHighlightType.ChoosingRight;
        }
        return EAnswerHighlightType.NotChoosingButRight;
    }

    public Question getTopQuestion() {
        Question p = this;
        // Stops at the first missing parent, which also happens once a weakly held parent has been
        // collected.
        while (p.getParent() != null) {
            p = p.getParent();
        }
        return p;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof Question) {
            Question other = (Question) obj;
            // Two questions with the same exercise ID, including the default 0, are equal even if
            // they differ in kind.
            return other.exerciseID == exerciseID;
        }
        return super.equals(obj);
    }

}
