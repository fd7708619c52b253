/*
 * Shows one practice question: its options in a list through QuestionExerciseAdapter, above a bar
 * of five CheckButtons (previous, collect, note, card, next) whose taps go to the host's
 * OnStateBarListener. The question comes from newInstance or, after recreation, is looked up by
 * exercise id among the host's questions, so the host must also implement
 * QuestionCardFragment.OnQuestionChangedListener. The collect and note buttons start from the
 * question's noteType and move together: saving a non-empty note also checks collect, and
 * un-collecting a noted question clears both after a confirm dialog. onResume redraws the options
 * when the adapter's shared mode has changed.
 */
package com.welvobex.app.zcksdq.question.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welvobex.app.zcksdq.CheckButton;
import com.welvobex.app.zcksdq.EBottomButton;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.QuestionExerciseAdapter;
import com.welvobex.app.zcksdq.question.ENoteType;
import com.welvobex.app.zcksdq.question.Question;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link QuestionFragment#newInstance} factory method to create an instance of
 * this fragment.
 * 
 */
public class QuestionFragment extends Fragment
{
	/**
	 * collectQuestion gets true to collect and false to un-collect; noteQuestion gets null when a
	 * note is deleted and otherwise the typed text, which may be empty.
	 */
	public interface OnStateBarListener
	{
		public void onPrev();

		public void collectQuestion(Question question, boolean isCollection);

		public void noteQuestion(Question question, String note);

		public void changeCardState(boolean visible);

		public void onNext();
	}

	private OnStateBarListener _listener;

	/**
	 * Last adapter mode this page has drawn; starting at Exercise means onResume redraws only when
	 * the shared mode has moved away from it.
	 */
	private QuestionExerciseAdapter.EMode _mode = QuestionExerciseAdapter.EMode.Exercise;

	private QuestionExerciseAdapter _adapter;

	private Question _question;

	private CheckButton prevButton;

	private static final String EXERCISE_ID = "question.exercise.id";

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param question
	 *            The question to show.
	 * @return A new instance of fragment QuestionFragment.
	 */
	public static QuestionFragment newInstance(Question question)
	{
		// The question lives only in a field; the bundle keeps its exercise id, so a recreated
		// fragment takes the host's question of that id in onCreateView.
		QuestionFragment fragment = new QuestionFragment(question);
		Bundle args = new Bundle();
		args.putLong(EXERCISE_ID, question.exerciseID);
		fragment.setArguments(args);
		return fragment;
	}

	public QuestionFragment()
	{
		// Required empty public constructor
		super();
	}

	@SuppressLint("ValidFragment")
	public QuestionFragment(Question question)
	{
		super();
		_question = question;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_question, container, false);
		if (_question == null)
		{
			// Recreated by the system: the host has loaded the questions again by now.
			QuestionCardFragment.OnQuestionChangedListener host = (QuestionCardFragment.OnQuestionChangedListener) getActivity();
			for (int i = 0; i < host.getGroupCount(); i++)
			{
				for (int j = 0; j < host.getChildCount(i); j++)
				{
					// Every match overwrites the previous one, so if several questions share the
					// id, the last one across the groups is used.
					if (host.getQuestion(i, j).exerciseID == getArguments().getLong(EXERCISE_ID))
					{
						_question = host.getQuestion(i, j);
					}
				}
			}
		}
		// A touch on the page makes the root view focusable and gives it focus; returning false
		// leaves the event unconsumed for other handlers.
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				return false;
			}
		});

		ListView optionList = (ListView) view.findViewById(android.R.id.list);
		// Kept in a field so onResume can redraw the options after a mode change.
		_adapter = new QuestionExerciseAdapter(getActivity(), _question);
		optionList.setAdapter(_adapter);

		LinearLayout bottomButtonGroup = (LinearLayout) view
				.findViewById(R.id.bottomButtonGroup);

		// previous
		CheckButton prevButton = new CheckButton(bottomButtonGroup.getChildAt(0), EBottomButton.PREV);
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

		// collect
		final CheckButton collectButton = new CheckButton(bottomButtonGroup.getChildAt(1), EBottomButton.COLLECT,
				getString(R.string.tab_collect_selected_text), getString(R.string.tab_collect_default_text));
		// note
		final CheckButton noteButton = new CheckButton(bottomButtonGroup.getChildAt(2), EBottomButton.NOTE,
				getString(R.string.tab_note_selected_text), getString(R.string.tab_note_default_text));
		collectButton.setOnClickedListener(new CheckButton.OnClickedListener()
		{
			@Override
			public boolean onClicked(CheckButton button)
			{
				if (_listener != null)
				{
					// Three cases: checked with a note asks for confirmation first; checked with a
					// like un-collects at once; unchecked collects. A checked button whose
					// question has any other noteType makes no call and returns false.
					if (button.isChecked() && _question.noteType == ENoteType.Note)
					{
						showAlertDialog("删除笔记提醒", "取消收藏的同时会删除以下笔记:\n" + _question.note, "确定删除",
								"取消操作", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// The tap itself returned false, so the confirm callback
										// sets both buttons here; the note goes with the
										// collection.
										_listener.collectQuestion(_question, false);
										collectButton.setChecked(false);
										noteButton.setChecked(false);
									}
								});
					}
					else if (button.isChecked() && _question.noteType == ENoteType.Like)
					{
						_listener.collectQuestion(_question, false);
						return true;
					}
					else if (!button.isChecked())
					{
						_listener.collectQuestion(_question, true);
						return true;
					}
				}
				else
				{
					Toast.makeText(getActivity(), "暂时无法收藏题目，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		noteButton.setOnClickedListener(new CheckButton.OnClickedListener()
		{
			@Override
			public boolean onClicked(CheckButton button)
			{
				if (_listener != null)
				{
					// Only a checked button on a noted question leads to deletion; every other
					// case, including a checked button without a note, opens the input dialog.
					if (button.isChecked() && _question.noteType == ENoteType.Note)
					{
						showAlertDialog("删除笔记提醒", "确定删除以前的笔记吗?\n笔记内容:\n" + _question.note, "确定删除",
								"取消操作", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										_listener.noteQuestion(_question, null);
										noteButton.setChecked(false);
									}
								});
					}
					else
					{
						final EditText inputNote = new EditText(getActivity());
						showInputAlertDialog("输入笔记内容", null, inputNote,
								"写入笔记", "取消操作",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Empty text is still sent to the host but leaves the note
										// button unchecked. Typing "abc" checks note and collect;
										// confirming an empty box leaves collect as it was.
										_listener.noteQuestion(_question, inputNote.getText().toString());
										noteButton.setChecked(inputNote.getText().length() > 0);
										if (noteButton.isChecked())
										{
											collectButton.setChecked(true);
										}
									}
								});
					}
				}
				else
				{
					Toast.makeText(getActivity(), "暂时无法记录笔记，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		// card
		CheckButton cardButton = new CheckButton(
				bottomButtonGroup.getChildAt(3), EBottomButton.CARD);
		cardButton.setOnClickedListener(new CheckButton.OnClickedListener()
		{

			@Override
			public boolean onClicked(CheckButton button)
			{
				if (_listener != null)
				{
					// changeCardState gets the opposite of the card button's checked state.
					_listener.changeCardState(!button.isChecked());
				}
				return false;
			}
		});

		// next
		CheckButton nextButton = new CheckButton(
				bottomButtonGroup.getChildAt(4), EBottomButton.NEXT);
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

		// Initial states come from the question: Like checks collect only, Note checks both, and
		// any other type clears both.
		switch (_question.noteType)
		{
		case Like:
			collectButton.setChecked(true);
			break;
		case Note:
			collectButton.setChecked(true);
			noteButton.setChecked(true);
			break;
		default:
			collectButton.setChecked(false);
			noteButton.setChecked(false);
			break;
		}

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The mode is static on the adapter and can change while this page is off screen;
		// comparing it with _mode redraws only once per change, e.g. a switch from Exercise to
		// another mode.
		if (QuestionExerciseAdapter.mode != _mode)
		{
			_mode = QuestionExerciseAdapter.mode;
			if (_adapter != null)
			{
				_adapter.notifyDataSetChanged();
			}
		}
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

	/**
	 * The negative button has no listener, so cancelling only closes the dialog and leaves the
	 * question and the buttons unchanged.
	 */
	private void showAlertDialog(String title, String message,
			String positiveMsg, String negativeMsg, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(positiveMsg, listener);
		dialog.setNegativeButton(negativeMsg, null);
		dialog.create().show();
	}

	/**
	 * The caller creates the EditText so its confirm listener can read the typed text; as in
	 * showAlertDialog, cancelling changes nothing.
	 */
	private void showInputAlertDialog(String title, String message, EditText input, String positiveMsg, String negativeMsg, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setView(input);
		dialog.setPositiveButton(positiveMsg, listener);
		dialog.setNegativeButton(negativeMsg, null);
		dialog.create().show();
	}

}
