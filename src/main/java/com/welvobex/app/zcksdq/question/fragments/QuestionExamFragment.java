package com.welvobex.app.zcksdq.question.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welvobex.app.zcksdq.CheckButton;
import com.welvobex.app.zcksdq.EBottomButton;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.QuestionExerciseAdapter;
import com.welvobex.app.zcksdq.question.Question;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link QuestionExamFragment#newInstance} factory method to create an instance
 * of this fragment.
 * 
 */
public class QuestionExamFragment extends Fragment
{
	/**
	 * Host activity callbacks for the exam bottom bar; onAttach requires the activity to implement
	 * this.
	 */
	public interface OnStateBarListener
	{
		public void onPrev();

		public void setTimeEnabled(boolean enabled);

		public void showExamResult(Runnable callback);

		public void changeCardState(boolean visible);

		public void onNext();
	}

	/**
	 * Static, so the timer state is shared by every exam page and outlives any single fragment
	 * instance.
	 */
	public static boolean timeEnabled;

	private OnStateBarListener _listener;

	private Question _question;

	private static final String QUESTION_CODE = "question.code";

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param question
	 *            The question to show.
	 * @return A new instance of fragment QuestionExamFragment.
	 */
	public static QuestionExamFragment newInstance(Question question)
	{
		// The question is only held in a field; the arguments keep its number in the exam, so a
		// fragment recreated through the empty constructor takes the host's question of that
		// number in onCreateView.
		QuestionExamFragment fragment = new QuestionExamFragment(question);
		Bundle args = new Bundle();
		args.putLong(QUESTION_CODE, question.questionCode);
		fragment.setArguments(args);
		return fragment;
	}

	public QuestionExamFragment()
	{
		// Required empty public constructor
		super();
	}

	@SuppressLint("ValidFragment")
	public QuestionExamFragment(Question question)
	{
		super();
		_question = question;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View fragmentView = inflater.inflate(R.layout.fragment_question_exam, container, false);
		if (_question == null)
		{
			// Recreated by the system: the host has drawn the exam again by now, so the page takes
			// the question that now has its number.
			QuestionCardFragment.OnQuestionChangedListener host = (QuestionCardFragment.OnQuestionChangedListener) getActivity();
			for (int i = 0; i < host.getGroupCount(); i++)
			{
				for (int j = 0; j < host.getChildCount(i); j++)
				{
					if (host.getQuestion(i, j).questionCode == getArguments().getLong(QUESTION_CODE))
					{
						_question = host.getQuestion(i, j);
					}
				}
			}
		}

		// One adapter per page; the paper callback below refreshes it once results are shown.
		final QuestionExerciseAdapter adapter = new QuestionExerciseAdapter(getActivity(), _question);
		ListView optionList = (ListView) fragmentView.findViewById(android.R.id.list);
		optionList.setAdapter(adapter);

		LinearLayout bottomButtonGroup = (LinearLayout) fragmentView
				.findViewById(R.id.bottomButtonGroup);

		// previous
		CheckButton prevButton = new CheckButton(bottomButtonGroup.getChildAt(0), EBottomButton.PREV);
		// Returning false from onClicked leaves the button's checked state unchanged.
		prevButton.setOnClickedListener(new CheckButton.OnClickedListener()
		{
			@Override
			public boolean onClicked(CheckButton button)
			{
				System.out.println(button.getType());
				if (_listener != null)
				{
					_listener.onPrev();
				}
				return false;
			}
		});

		// clock
		final CheckButton clockButton = new CheckButton(bottomButtonGroup.getChildAt(2), EBottomButton.CLOCK);
		clockButton.setOnClickedListener(new CheckButton.OnClickedListener()
		{
			@Override
			public boolean onClicked(CheckButton button)
			{
				if (_listener != null)
				{
					// The timer can be toggled only while the adapter mode is not Over; once the
					// exam is finished a click does nothing.
					if(QuestionExerciseAdapter.mode != QuestionExerciseAdapter.EMode.Over)
					{
						timeEnabled = !timeEnabled;
						_listener.setTimeEnabled(timeEnabled);
						// True lets the clock button flip its checked state to match timeEnabled.
						return true;
					}
				}
				else
				{
					Toast.makeText(getActivity(), "暂时无法记录笔记，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		clockButton.setChecked(timeEnabled);
		// Pushes the shared timer state to the host every time the view is built. Unlike the click
		// handlers this does not check for null, so it requires an attached listener.
		_listener.setTimeEnabled(timeEnabled);

		// paper
		CheckButton paperButton = new CheckButton(bottomButtonGroup.getChildAt(1), EBottomButton.PAPER);
		paperButton.setOnClickedListener(new CheckButton.OnClickedListener()
		{
			@Override
			public boolean onClicked(CheckButton button)
			{
				if (_listener != null)
				{
					_listener.showExamResult(new Runnable()
					{
						@Override
						public void run()
						{
							// Runs after the host has shown the result: redraw the options in
							// their new mode and stop the timer.
							adapter.notifyDataSetChanged();
							clockButton.setChecked(false);
							timeEnabled = false;
						}
					});
				}
				else
				{
					Toast.makeText(getActivity(), "暂时无法查看考试成绩，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		// Paper stays highlighted all the time; its handler returns false so clicks never clear
		// it.
		paperButton.setChecked(true);

		// card
		CheckButton cardButton = new CheckButton(bottomButtonGroup.getChildAt(3), EBottomButton.CARD);
		cardButton.setOnClickedListener(new CheckButton.OnClickedListener()
		{
			@Override
			public boolean onClicked(CheckButton button)
			{
				if (_listener != null)
				{
					// The button stays unchecked (false is returned), so this opens the card; a tap
					// beside the open card closes it.
					_listener.changeCardState(!button.isChecked());
				}
				return false;
			}
		});

		// next
		CheckButton nextButton = new CheckButton(bottomButtonGroup.getChildAt(4), EBottomButton.NEXT);
		nextButton.setOnClickedListener(new CheckButton.OnClickedListener()
		{
			@Override
			public boolean onClicked(CheckButton button)
			{
				if (_listener != null)
				{
					_listener.onNext();
				}
				return false;
			}
		});

		return fragmentView;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			_listener = (OnStateBarListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnStateBarListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		_listener = null;
	}

}
