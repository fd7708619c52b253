/*
 * Holds one option of a choice question: its character code, its text, and public flags for
 * chosen, correct and highlighted. The chosen and correct flags together pick how the option is
 * highlighted.
 */
package com.welvobex.app.zcksdq.question;

import android.support.annotation.NonNull;

public class Answer extends QuestionBase {
    protected int _code = 0;
    protected int _value = 0;
    public long exerciseID = 0;
    public boolean selected = false;
    public boolean highlight = false;
    public boolean right = false;

    public Answer(int code, @NonNull String html, Question parent) {
        super(html, parent);
        this._code = code;
    }

    /**
     * Neither chosen nor correct gives None, and chosen but not correct gives ChoosingWrong.
     */
    public EAnswerHighlightType getHighLightType() {
        if (selected && right)
            return EAnswerHighlightType.ChoosingRight;
        if (!selected && right)
            return EAnswerHighlightType.NotChoosingButRight;
        if (selected)
            return EAnswerHighlightType.ChoosingWrong;
        return EAnswerHighlightType.None;
    }


    public String getCode() {
        // The code is a character value, so 65 gives "A".
        return String.valueOf((char)_code);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null )
            return false;
        if (obj instanceof Answer) {
            Answer other = (Answer) obj;
            // Two options match when both exercise ID and code are equal, and the text is ignored.
            return other.exerciseID == exerciseID && other._code == _code;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append((char)_code);
        sb.append(" : ");
        sb.append(this.html.trim());
        return new String(sb);
    }
}
