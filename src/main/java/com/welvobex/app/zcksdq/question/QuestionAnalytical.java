/*
 * Holds a question's explanation text, and stores an empty string instead when the given text
 * equals one of three marker strings, compared ignoring case.
 */
package com.welvobex.app.zcksdq.question;

import android.support.annotation.NonNull;

public class QuestionAnalytical extends QuestionBase {
    public QuestionAnalytical(@NonNull String html, Question parent) {
        super(html, parent);
        if (html == null) {
            html = "";
        }
        if (html.equalsIgnoreCase("略") || html.equalsIgnoreCase("null") || html.equalsIgnoreCase("&nbsp;null")) {
            this.html = "";
        }
    }
}
