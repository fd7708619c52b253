/*
 * Renders questions read-only, showing their right answer, analysis and note rather than
 * interactive answer controls. getView inflates a fresh cell on each call. Root questions get the
 * root layout with text, analysis and note, and every other question, whatever its type, shares
 * one layout that also shows the right answer. Notes appear only for top-level questions.
 */
package com.welvobex.app.zcksdq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.question.ChoiceQuestion;
import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.question.RootQuestion;

/**
 * 带问题和答案的界面
 */
public class QuestionReaderAdapter extends QuestionAdapter {
    public QuestionReaderAdapter(Context context, Question question) {
        super(context, question);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Question question = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (question instanceof RootQuestion) {
            convertView = inflater.inflate(R.layout.question_reader_cell_root, null);
            initRootQuestionView(inflater, convertView, question);
        } else {
            // Every option falls through to the same default branch, so a type is handled
            // differently only if it gets its own case ahead of that group.
            switch (question.type.getOption()) {
                case Radio:
                case Check:
                case Alternative:
                case Subjective:
                default:
                    convertView = inflater.inflate(R.layout.question_reader_cell_other, null);
                    initOtherQuestionView(inflater, convertView, question);
                    break;
            }
        }
        return convertView;
    }

    protected void initRootQuestionView(LayoutInflater inflater, View convertView, Question question) {
        TextView textView = (TextView) convertView.findViewById(android.R.id.title);
        setTextViewValue(textView, "", question.html);
        textView = (TextView) convertView.findViewById(android.R.id.text1);
        setTextViewValue(textView, "解析 : ", question.analytical.html);
        textView = (TextView) convertView.findViewById(android.R.id.text2);
        // Only a question with parentID -1 shows its note; child questions pass null in place of
        // the note.
        setTextViewValue(textView, "笔记 : ", (question.parentID != -1) ? null : question.note);
    }

    protected void initOtherQuestionView(LayoutInflater inflater, View convertView, Question question) {
        TextView textView;
        textView = (TextView) convertView.findViewById(android.R.id.title);
        setTextViewValue(textView, "问题 : ", question.html);
        textView = (TextView) convertView.findViewById(android.R.id.text1);
        setTextViewValue(textView, "答案 : ", question.getRightAnswer());
        textView = (TextView) convertView.findViewById(android.R.id.text2);
        setTextViewValue(textView, "解析 : ", question.analytical.html);
        textView = (TextView) convertView.findViewById(android.R.id.message);
        setTextViewValue(textView, "笔记 : ", (question.parentID != -1) ? null : question.note);
    }

    /**
     * Both choice-view hooks are left empty. getView here never calls them and builds each
     * non-root cell through initOtherQuestionView instead.
     */
    @Override
    protected void initCheckQuestionView(LayoutInflater inflater, View convertView, ChoiceQuestion question) {
    }

    @Override
    protected void initRadioQuestionView(LayoutInflater inflater, View convertView, ChoiceQuestion question) {
    }
}
