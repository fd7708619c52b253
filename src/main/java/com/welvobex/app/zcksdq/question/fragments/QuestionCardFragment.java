/*
 * Shows an answer card: a list with one row per question group, each row holding the group title
 * and a flow of buttons labelled with each question's questionCode. All data comes from the host
 * activity, which onAttach casts to OnQuestionChangedListener, and a tap on a button calls back
 * onQuestionChanged with its group and index. Each onResume builds a new adapter from the host's
 * current groups, so onCreateView must have run and the host must be attached. The host can call
 * notifyDataSetChanged to redraw the rows after its own state changes.
 */
package com.welvobex.app.zcksdq.question.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.question.Question;

import custom.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QuestionCardFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class QuestionCardFragment extends Fragment
{
	/**
	 * The host fixes the card's shape (group count, children per group), supplies each question
	 * and its button background, and receives taps; a background of 0 selects the default
	 * drawable.
	 */
	public interface OnQuestionChangedListener
	{
		public void onQuestionChanged(int group, int pos);

		public int getGroupCount();
		public int getChildCount(int group);
		public String getGroupTitle(int group);

		public Question getQuestion(int group, int pos);
		public int getBackgroundResource(int group, int pos);
	}

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private OnQuestionChangedListener _listener;
	private ArrayAdapter<String> _adapter;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment QuestionCardFragment.
	 */
	public static QuestionCardFragment newInstance(String param1, String param2)
	{
		QuestionCardFragment fragment = new QuestionCardFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public QuestionCardFragment()
	{
		// Required empty public constructor
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(getArguments() != null)
		{
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_question_card, container, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		View view = getView();

		// The titles only fix the adapter's row count; getView reads each title again from the
		// listener, so a changed title shows after notifyDataSetChanged.
		List<String> titles = new ArrayList<String>();
		for(int i = 0;i < _listener.getGroupCount();i++)
		{
			titles.add(_listener.getGroupTitle(i));
		}
		// Resource id 0 is passed because getView is overridden and inflates its own layout, so
		// the adapter never inflates from this id.
		_adapter = new ArrayAdapter<String>(getActivity(), 0, titles)
		{
			// Every row is disabled so the list takes no row clicks; only the buttons inside a row
			// respond.
			@Override
			public boolean isEnabled(int position) 
			{  
				return false;  
			} 
			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// A recycled row keeps its old buttons, which is why the flow layout is emptied
				// below before this group's buttons are added.
				if(convertView == null)
				{
					convertView = inflater.inflate(R.layout.question_card_cell, null);
				}
				FlowLayout cardGroup = (FlowLayout) convertView.findViewById(R.id.cardGroup);
				if(_listener != null)
				{
					((TextView)convertView.findViewById(android.R.id.title)).setText(_listener.getGroupTitle(position));

					cardGroup.removeAllViews();
					TextView questionButton;
					for(int i = 0;i < _listener.getChildCount(position);i++)
					{
						final Question question = _listener.getQuestion(position, i);
						questionButton = (TextView) inflater.inflate(R.layout.question_card_button, null);
						// Example: if the host returns 0 for group 1, child 3, that button gets
						// the default rectangle background.
						int backgroundId = _listener.getBackgroundResource(position, i);
						if(backgroundId == 0)
						{
							backgroundId = R.drawable.rectangle_button_background_default;
						}
						questionButton.setBackgroundResource(backgroundId);
						questionButton.setText(String.valueOf(question.questionCode));
						// The loop index is copied into a final so each listener keeps its own
						// index; the third button of group 2 calls onQuestionChanged(2, 2).
						final int j = i;
						questionButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								_listener.onQuestionChanged(position, j);
							}
						});
						// Adding at index i keeps the button order equal to the child index.
						cardGroup.addView(questionButton,i);
					}
				}
				return convertView;
			}
		};
		// The list gets the new adapter on each resume, replacing the one set on the previous
		// resume.
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(_adapter);
	}

	/**
	 * Redraws every row from the listener; does nothing before the first onResume or after
	 * onDetach, when no adapter exists.
	 */
	public void notifyDataSetChanged()
	{
		if(_adapter != null)
		{
			_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			_listener = (OnQuestionChangedListener) activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Both are cleared together, so notifyDataSetChanged stays a no-op until the next onResume
		// builds a new adapter.
		_listener = null;
		_adapter = null;
	}

}
