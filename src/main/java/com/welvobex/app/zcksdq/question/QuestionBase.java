/*
 * Holds the HTML text shared by questions, options and explanations, plus a weak link to the
 * owning question.
 */
package com.welvobex.app.zcksdq.question;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class QuestionBase {
    @NonNull
    public String html = "";
    /**
     * The link is weak, so a child never keeps its parent alive, and getParent returns null once
     * the parent is collected.
     */
    private WeakReference<Question> _weakParent = null;

    public QuestionBase(@NonNull String html, Question parent) {
        this.html = html;
        setParent(parent);
    }

    public  void setParent(Question parent) {
        if (_weakParent != null) {
            _weakParent.clear();
        }
        if (parent == null) {
            this._weakParent = null;
        } else {
            this._weakParent = new WeakReference<Question>(parent);
        }
    }

    public Question getParent() {
        if (_weakParent == null) {
            return null;
        }
        return  _weakParent.get();
    }
}
