/*
 * Binds questions to list cells for practice and exams. getView inflates a layout by question
 * type, and an init method builds the answer widgets and attaches listeners. Every user change
 * writes into the question model, then calls setQuestionResult to refresh the result text and
 * answer colors. The static mode field is shared by every instance and decides both whether
 * listeners are attached and how results show: Exam hides feedback, Exercise reveals it as the
 * user answers, and Over shows final results with input off. Listeners re-check mode when fired
 * because it can change after a cell was bound.
 */
package com.welvobex.app.zcksdq.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.question.AlternativeQuestion;
import com.welvobex.app.zcksdq.question.Answer;
import com.welvobex.app.zcksdq.question.ChoiceQuestion;
import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.question.RootQuestion;
import com.welvobex.app.zcksdq.question.SubjectiveQuestion;

import custom.widgets.SegmentedGroup;

/**
 * 自己试着练习的界面
 */
public class QuestionExerciseAdapter extends QuestionAdapter {
    /**
     * Static, so changing it switches every adapter of this class at once. Cells already bound
     * keep their listeners until redrawn, which is why each listener re-checks it.
     */
    public static EMode mode = EMode.Exercise;

    public enum EMode {
        Exercise, // 练习
        Exam, // 考试
        Over // 考试完成
    }

    public QuestionExerciseAdapter(Context context, Question question) {
        super(context, question);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh cell and ignores the recycled convertView, so each bind
        // rebuilds the answer widgets from the question's current state.
        Question question = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (question instanceof RootQuestion) {
            convertView = inflater.inflate(R.layout.question_cell_root, null);
        } else {
            // The layout and the cast are picked from the adapter's own question type
            // (getQuestion()), not from the item at position, so every non-root item is handled as
            // that type.
            switch (getQuestion().type.getOption()) {
                case Radio:
                    convertView = inflater.inflate(R.layout.question_cell_choice, null);
                    initRadioQuestionView(inflater, convertView, (ChoiceQuestion) question);
                    break;
                case Check:
                    convertView = inflater.inflate(R.layout.question_cell_choice, null);
                    initCheckQuestionView(inflater, convertView, (ChoiceQuestion) question);
                    break;
                case Alternative:
                    convertView = inflater.inflate(R.layout.question_cell_alternative, null);
                    initAlternativeQuestionView(inflater, convertView, (AlternativeQuestion) question);
                    break;
                case Subjective:
                    convertView = inflater.inflate(R.layout.question_cell_subjective, null);
                    initSubjectiveQuestionView(inflater, convertView, (SubjectiveQuestion) question);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.question_cell_root, null);
                    break;
            }
        }
        TextView titleView = (TextView) convertView.findViewById(android.R.id.title);
        setTextViewValue(titleView, "", question.html);
        String questionCode = null;
        // Only a top-level question (parentID of -1) gets the numbered label; child questions pass
        // null in its place.
        if (question.parentID == -1) {
            questionCode = "第" + getQuestion().questionCode + "题 ";
        }
        TextView questionTypeView = (TextView) convertView.findViewById(R.id.questionTypeText);
        setTextViewValue(questionTypeView, "", questionCode);
        return convertView;
    }

    /**
     * Builds one selectable row per answer under answerGroup, each showing the answer code and its
     * HTML, with selection restored from answer.selected. Rows are cleared first because the
     * layout may already hold rows, and a null answer list leaves the group empty. The click
     * listener is attached only while the exam is not over.
     */
    @Override
    protected void initRadioQuestionView(final LayoutInflater inflater, final View convertView, final ChoiceQuestion question) {
        final LinearLayout group = (LinearLayout) convertView.findViewById(R.id.answerGroup);
        group.removeAllViews();
        if (question.answers == null) {
            return;
        }
        for (int i = 0; i < question.answerCount(); i++) {
            final Answer answer = question.getAnswer(i);
            final View itemView = inflater.inflate(R.layout.question_item_radio, null);
            TextView textView = (TextView) itemView.findViewById(android.R.id.title);
            setTextViewValue(textView, answer.getCode() + " : ", "");
            textView = (TextView) itemView.findViewById(android.R.id.content);
            setTextViewValue(textView, "", answer.html);
            itemView.setSelected(answer.selected);
            final View background = itemView.findViewById(android.R.id.background);
            if (mode != EMode.Over) {
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mode may have switched to Over since this cell was bound; redrawing
                        // rebuilds the cell with no listener, and the click is dropped.
                        if (mode == EMode.Over) {
                            notifyDataSetChanged();
                            return;
                        }
                        // The clicked view's position among the group's children picks the answer.
                        // Each answer's selected flag is then set only when its index matches, so
                        // choosing one clears the others: clicking the third of four rows leaves
                        // only answer 2 selected.
                        int index = group.indexOfChild(v);
                        for (int i = 0; i < question.answerCount(); i++) {
                            Answer answer = question.getAnswer(i);
                            answer.selected = (index == i);
                            group.getChildAt(i).setSelected(answer.selected);
                        }
                        setQuestionResult(convertView, question);
                    }
                });
            }
            group.addView(itemView);
        }
        // Run once after all rows exist, because the background pass reads them back by child
        // index.
        setQuestionResult(convertView, question);
    }

    /**
     * Colors each row from its answer's highlight type. A right answer the user did not pick stays
     * transparent until some answer is selected or the exam is over, so the solution does not show
     * before the user has tried.
     */
    protected void setRadioQuestionBackground(View convertView, ChoiceQuestion question) {
        LinearLayout group = (LinearLayout) convertView.findViewById(R.id.answerGroup);
        for (int i = 0; i < question.answerCount(); i++) {
            Answer answer = question.getAnswer(i);
            View background = group.getChildAt(i);
            switch (answer.getHighLightType()) {
                case None:
                    background.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                    break;
                case ChoosingRight:
                    background.setBackgroundColor(getContext().getResources().getColor(R.color.question_choosing_right_color));
                    break;
                case ChoosingWrong:
                    background.setBackgroundColor(getContext().getResources().getColor(R.color.question_choosing_wrong_color));
                    break;
                case NotChoosingButRight:
                    if (question.hasSelected() || mode == EMode.Over) {
                        background.setBackgroundColor(getContext().getResources().getColor(R.color.question_choosing_right_color));
                    } else {
                        background.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                    }
                    break;
            }
        }
    }

    /**
     * Same row building as the radio view, but rows toggle independently: a click flips only that
     * answer's selected flag, so any number of answers may be selected.
     */
    @Override
    protected void initCheckQuestionView(final LayoutInflater inflater, final View convertView, final ChoiceQuestion question) {
        final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.answerGroup);
        layout.removeAllViews();
        if (question.answers == null) {
            return;
        }
        for (int i = 0; i < question.answerCount(); i++) {
            final Answer answer = question.getAnswer(i);
            final View itemView = inflater.inflate(R.layout.question_item_check, null);
            TextView textView = (TextView) itemView.findViewById(android.R.id.title);
            setTextViewValue(textView, answer.getCode() + " : ", "");
            textView = (TextView) itemView.findViewById(android.R.id.content);
            setTextViewValue(textView, "", answer.html);
            itemView.setSelected(answer.selected);
            View background = itemView.findViewById(android.R.id.background);
            if (mode != EMode.Over) {
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mode == EMode.Over) {
                            notifyDataSetChanged();
                            return;
                        }
                        answer.selected = !answer.selected;
                        itemView.setSelected(answer.selected);
                        setQuestionResult(convertView, question);
                    }
                });
            }
            layout.addView(itemView);
        }
        setQuestionResult(convertView, question);
    }

    /**
     * Colors multi-select rows without giving away a partial answer. A correctly picked row stays
     * gray until hasChoosingWrong or isChoosingRight holds or the exam is over, and only then
     * turns right-colored. An unpicked right answer shows only after a wrong pick or at the end.
     */
    protected void setCheckQuestionBackground(View convertView, ChoiceQuestion question) {
        LinearLayout group = (LinearLayout) convertView.findViewById(R.id.answerGroup);
        for (int i = 0; i < question.answerCount(); i++) {
            Answer answer = question.getAnswer(i);
            View background = group.getChildAt(i);
            switch (answer.getHighLightType()) {
                case None:
                    background.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                    break;
                case ChoosingRight:
                    if (question.hasChoosingWrong() || question.isChoosingRight() || mode == EMode.Over) {
                        background.setBackgroundColor(getContext().getResources().getColor(R.color.question_choosing_right_color));
                    } else {
                        background.setBackgroundColor(getContext().getResources().getColor(R.color.question_choosing_gray_color));
                    }
                    break;
                case ChoosingWrong:
                    background.setBackgroundColor(getContext().getResources().getColor(R.color.question_choosing_wrong_color));
                    break;
                case NotChoosingButRight:
                    if (question.hasChoosingWrong() || mode == EMode.Over) {
                        background.setBackgroundColor(getContext().getResources().getColor(R.color.question_choosing_right_color));
                    } else {
                        background.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                    }
                    break;
            }
        }
    }

    /**
     * Builds one segmented button per answer code and checks the one at the question's selected
     * index; with zero answers the group is left empty.
     */
    protected void initAlternativeQuestionView(LayoutInflater inflater, final View convertView, final AlternativeQuestion question) {
        SegmentedGroup group = (SegmentedGroup) convertView.findViewById(R.id.segmentedRadioGroup);
        group.removeAllViews();
        if (question.getAnswerCount() == 0) {
            return;
        }
        int selected = question.getSelected();
        for (int i = 0; i < question.getAnswerCount(); i++) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.segmented_button, null);
            button.setText(question.getAnswerCode(i));
            button.setChecked((selected == i));
            group.addView(button, i);
        }
        // The listener is set only after the buttons are added and checked, so restoring the saved
        // selection does not fire it and write back into the question.
        if (mode != EMode.Over) {
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (mode == EMode.Over) {
                        notifyDataSetChanged();
                        return;
                    }
                    // Maps the checked button id to its position, so the question stores an index,
                    // not a view id.
                    int index = SegmentedGroup.getCheckedIndex(group, checkedId);
                    question.setSelected(index);
                    setQuestionResult(convertView, question);
                }
            });
        }
        final int defaultTextColor = getContext().getResources().getColor(android.R.color.white);
        group.setTintColor(getContext().getResources().getColor(R.color.main_dark_gray_color), defaultTextColor);
        setQuestionResult(convertView, question);
    }

    /**
     * Left empty, so alternative questions get result text but no per-answer coloring.
     */
    protected void setAlternativeQuestionBackground(View convertView, AlternativeQuestion question) {
    }

    /**
     * Binds the text box to question.answer. Each edit stores the text, marks the question
     * answered when the text is non-empty, and refreshes the result.
     */
    protected void initSubjectiveQuestionView(final LayoutInflater inflater, final View convertView, final SubjectiveQuestion question) {
        final EditText editText = (EditText) convertView.findViewById(android.R.id.edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both onTextChanged and afterTextChanged call setAnswer, so one edit runs it
                // twice with the same text.
                setAnswer(editText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setAnswer(s.toString());
            }

            public void setAnswer(String answer) {
                // Like the other types, the answer stops changing once the exam is over.
                if (mode == EMode.Over) {
                    return;
                }
                question.answer = answer;
                // An empty or null answer counts as unanswered: "" gives length 0 and
                // setOver(false), while "a" gives setOver(true).
                int answerLength = (answer == null) ? 0 : answer.length();
                question.setOver(answerLength > 0);
                setQuestionResult(convertView, question);
            }
        });
        // Set after the watcher is added, so restoring the stored text also runs setAnswer and
        // refreshes the result.
        editText.setText(question.answer);
        setQuestionResult(convertView, question);
    }

    /**
     * Updates the result text for the current mode, then recolors the answers unless in Exam,
     * where no right or wrong coloring may appear. The background pass is chosen by the adapter's
     * question type, and subjective questions have no case, so they get none.
     */
    protected void setQuestionResult(View convertView, Question question) {
        switch (mode) {
        case Exercise:
            setQuestionResultWithExerciseMode(convertView, question);
            break;
        case Exam:
            setQuestionResultWithExamMode(convertView, question);
            break;
        case Over:
            setQuestionResultWithOverMode(convertView, question);
            break;
        }
        if (mode == EMode.Exam) {
            return;
        }
        switch (getQuestion().type.getOption()) {
            case Radio:
                setRadioQuestionBackground(convertView, (ChoiceQuestion) question);
                break;
            case Check:
                setCheckQuestionBackground(convertView, (ChoiceQuestion) question);
                break;
            case Alternative:
                setAlternativeQuestionBackground(convertView, (AlternativeQuestion) question);
                break;
        }
    }

    /**
     * During an exam both the result and hint views show the same in-progress placeholder,
     * whatever the answer.
     */
    protected void setQuestionResultWithExamMode(View convertView, Question question) {
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        TextView hintView = (TextView) convertView.findViewById(android.R.id.text2);
        setTextViewValue(textView, "考试中...", null);
        setTextViewValue(hintView, "考试中...", null);
    }

    /**
     * While practising, both None and NotChoosingButRight show the not-yet-answered text with an
     * empty analysis. A right or wrong answer shows the correct answer in the matching color, plus
     * the analysis.
     */
    protected void setQuestionResultWithExerciseMode(View convertView, Question question) {
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        TextView hintView = (TextView) convertView.findViewById(android.R.id.text2);
        switch (question.getHighlightType()) {
            case None:
                setTextViewValue(textView, "尚未作答", null);
                setTextViewValue(hintView, "解析 : ", null);
                break;
            case ChoosingRight:
                textView.setTextColor(getContext().getResources().getColor(R.color.main_answer_text_color));
                setTextViewValue(textView, "答对了 正确答案 : ", question.getRightAnswer());
                setTextViewValue(hintView, "解析 : ", question.analytical.html);
                break;
            case ChoosingWrong:
                textView.setTextColor(getContext().getResources().getColor(R.color.main_wrong_text_color));
                setTextViewValue(textView, "答错了 正确答案 : ", question.getRightAnswer());
                setTextViewValue(hintView, "解析 : ", question.analytical.html);
                break;
            case NotChoosingButRight:
                setTextViewValue(textView, "尚未作答", null);
                setTextViewValue(hintView, "解析 : ", null);
                break;
        }
    }

    /**
     * After the exam, an unanswered question shows in the wrong color with the correct answer but
     * no analysis. NotChoosingButRight is grouped with ChoosingWrong, so missing a right answer
     * counts as wrong.
     */
    protected void setQuestionResultWithOverMode(View convertView, Question question) {
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        TextView hintView = (TextView) convertView.findViewById(android.R.id.text2);
        switch (question.getHighlightType()) {
            case None:
                textView.setTextColor(getContext().getResources().getColor(R.color.main_wrong_text_color));
                setTextViewValue(textView, "未作答 正确答案 : ", question.getRightAnswer());
                setTextViewValue(hintView, "解析 : ", null);
                break;
            case ChoosingRight:
                textView.setTextColor(getContext().getResources().getColor(R.color.main_answer_text_color));
                setTextViewValue(textView, "答对了 正确答案 : ", question.getRightAnswer());
                setTextViewValue(hintView, "解析 : ", question.analytical.html);
                break;
            case NotChoosingButRight:
            case ChoosingWrong:
                textView.setTextColor(getContext().getResources().getColor(R.color.main_wrong_text_color));
                setTextViewValue(textView, "答错了 正确答案 : ", question.getRightAnswer());
                setTextViewValue(hintView, "解析 : ", question.analytical.html);
                break;
        }
    }
}
