/*
 * Turns one question and, when it is a RootQuestion, its nested questions into a flat adapter list
 * in depth-first order, each parent before its children. Sub-questions are sorted by questionCode
 * in place before they are added. RootQuestion rows are reported as disabled, so only leaf
 * questions respond to clicks. Subclasses build the row views and the choice-question views, using
 * setTextViewValue to fill optional text fields.
 */
package com.welvobex.app.zcksdq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvobex.app.zcksdq.HTML;
import com.welvobex.app.zcksdq.question.ChoiceQuestion;
import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.question.RootQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class QuestionAdapter extends ArrayAdapter<Question> {

	private Question _question;

	public Question getQuestion() {
		return _question;
	}

	public QuestionAdapter(Context context, Question question) {
		// The backing list starts empty, and addToBases fills it from the given question.
		super(context, 0, new ArrayList<Question>());

		_question = question;
		addToBases(_question);
	}

	/**
	 * Adds the question, then recurses into its sorted children. For example, a root R with
	 * children coded 3 and 1 yields R, then 1, then 3, followed by any nested children of each.
	 */
	public void addToBases(Question question) {
		add(question);

		if (question instanceof RootQuestion) {
			RootQuestion root = (RootQuestion) question;

			// The sort reorders root.questions itself, so the caller's question tree also ends up
			// in questionCode order.
			Collections.sort(root.questions, new Comparator<Question>() {
				@Override
				public int compare(Question lhs, Question rhs) {
					return (int) (lhs.questionCode-rhs.questionCode);
				}
			});

			for (Question it : root.questions) {
				addToBases(it);
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		Question question = this.getItem(position);
		// Rows for RootQuestion items are not enabled, so the list does not treat them as
		// clickable.
		return !(question instanceof RootQuestion);
	}

	/**
	 * A null value hides the view. Otherwise the title is placed in front of the trimmed value
	 * (an empty one shows the title alone) and the combined string is rendered as HTML.
	 */
	protected void setTextViewValue(TextView view, String title, String value) {
		value = trim(value);
		if (value == null) {
			view.setText(null);
			view.setVisibility(View.GONE);
		} else {
			// Trimming happens before concatenation; title "<b>A:</b>" with value " x " renders
			// "<b>A:</b>x" as HTML.
			view.setText(HTML.fromHtml(getContext(), title + value));
			view.setVisibility(View.VISIBLE);
		}
	}

	private String trim(String value) {
		if (value == null) {
			return null;
		}

		return value.trim();
	}

	public long getItemId(int position) {
		// Item ids come from exerciseID, not from the position.
		return getItem(position).exerciseID;
	}

	public abstract View getView(final int position, View convertView,
			ViewGroup parent);

	/**
	 * Hook that fills the given row view for a radio question.
	 */
	protected abstract void initRadioQuestionView(LayoutInflater inflater,
			View view, ChoiceQuestion question);

	/**
	 * Hook that fills the given row view for a check question.
	 */
	protected abstract void initCheckQuestionView(LayoutInflater inflater,
			View view, ChoiceQuestion question);
}
