/*
 * Lists a subject's questions in one of three modes read from the launching intent: wrong answers
 * for a chapter, collected or noted questions, or a chapter's questions. onCreate loads the list
 * through SubjectDataBaseHelper, renders each question through QuestionReaderAdapter, and attaches
 * a swipe menu whose single action depends on the mode. It also builds an SQL query over the
 * listed exercise IDs, which startExercise later passes to ExerciseActivity. Results travel back
 * through setResult: the remaining wrong-question count on back navigation, and SUBJECT_REGISTER
 * passed up from the exercise screen.
 */
package com.welvobex.app.zcksdq.chapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvobex.app.zcksdq.NavigationFragment;
import com.welvobex.app.zcksdq.NavigationSubjectActivity;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.ChapterListAdapter;
import com.welvobex.app.zcksdq.adapter.QuestionReaderAdapter;
import com.welvobex.app.zcksdq.db.SubjectDataBaseHelper;
import com.welvobex.app.zcksdq.question.EReaderMode;
import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.subject.RegisterActivity;

import custom.widgets.swipelist.SwipeMenu;
import custom.widgets.swipelist.SwipeMenuCreator;
import custom.widgets.swipelist.SwipeMenuItem;
import custom.widgets.swipelist.SwipeMenuListView;

import java.util.List;

public class ReaderListActivity extends NavigationSubjectActivity
{
	/**
	 * Result code that onNavigationBack sets in Wrong mode, with the chapter id and the number of
	 * rows still listed as extras.
	 */
	public static int		CHAPTER_COUNT_CHANGE	= 20001;

	/**
	 * Set only in Wrong and Chapter modes and left null in Note mode; onNavigationBack reads it
	 * only in Wrong mode and startExercise only in Chapter mode.
	 */
	private ChapterListAdapter.Chapter	_chapter;
	/**
	 * Query over the exercise IDs of the questions loaded in onCreate, handed to the exercise
	 * screen.
	 */
	private String						_sql;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader_list);

		final Intent intent = getIntent();
		final EReaderMode mode = (EReaderMode) intent.getSerializableExtra("reader.mode");

		NavigationFragment navFrag = getNavigationFragment();
		navFrag.setBackButtonName(null);
		navFrag.setOtherButtonName(null);

		final SubjectDataBaseHelper helper = new SubjectDataBaseHelper(this, getSubject());
		List<Question> questions = null;
		switch (mode)
		{
			case Wrong:
				navFrag.setNavigationTitle(getString(R.string.main_button_title5));

				_chapter = new ChapterListAdapter.Chapter();
				// Missing extras fall back to id 0 and parent id -1.
				_chapter.CHAPTER_ID = intent.getLongExtra("chapter.id", 0);
				_chapter.CHAPTER_PID = intent.getLongExtra("chapter.pid", -1);
				_chapter.CHAPTER_NAME = intent.getStringExtra("chapter.name");

				questions = helper.getQuestionsWithWrong(_chapter.CHAPTER_ID);
				break;
			case Note:
				navFrag.setNavigationTitle(getString(R.string.main_button_title6));

				questions = helper.getQuestionsWithNote();
				break;
			case Chapter:
			{
				// Only Chapter mode shows the extra navigation button, whose click
				// (onNavigationButtonClick) starts an exercise over the listed questions.
				navFrag.setOtherButtonName("\u7ec3\u4e60\u6a21\u5f0f");

				_chapter = new ChapterListAdapter.Chapter();
				_chapter.CHAPTER_ID = intent.getLongExtra("chapter.id", 0);
				_chapter.CHAPTER_PID = intent.getLongExtra("chapter.pid", -1);
				_chapter.CHAPTER_NAME = intent.getStringExtra("chapter.name");

				navFrag.setNavigationTitle(_chapter.CHAPTER_NAME);

				questions = helper.getQuestionsWithChapterID(_chapter.CHAPTER_ID);
				break;
			}
		}

		// Joins the exercise IDs with ", ", so IDs 7, 12 and 30 give "7, 12, 30" and the query
		// ends in "in(7, 12, 30)".
		StringBuilder ids = new StringBuilder();
		for (Question q : questions)
		{
			if (ids.length() != 0)
			{
				ids.append(", ");
			}
			ids.append(String.valueOf(q.exerciseID));
		}
		_sql = "SELECT * FROM TYKW_EXERCISES WHERE TOP_ID in(" + new String(ids) + ")";

		final ArrayAdapter<Question> adapter = new ArrayAdapter<Question>(this, 0, questions)
		{
			@Override
			public long getItemId(int position)
			{
				// Row IDs are the exercise IDs rather than positions.
				return super.getItem(position).exerciseID;
			}

			@Override
			public boolean isEnabled(int position)
			{
				// Rows are disabled, so they take no clicks; all interaction goes through the
				// swipe menu.
				return false;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				Question question = getItem(position);

				LayoutInflater inflater = LayoutInflater.from(getContext());

				View root = convertView;
				if (root == null)
				{
					root = inflater.inflate(R.layout.question_reader_cell, null);
				}
				LinearLayout group = (LinearLayout) root.findViewById(R.id.questionGroup);

				QuestionReaderAdapter adapter = new QuestionReaderAdapter(getContext(), question);
				// Trims surplus child views left from a recycled row: with 5 children and an
				// adapter count of 3, delta is 2 and the views at indexes 3 and 4 are removed.
				int delta = group.getChildCount() - adapter.getCount();
				if (delta > 0)
				{
					group.removeViews(adapter.getCount(), delta);
				}

				for (int i = 0; i < adapter.getCount(); i++)
				{
					if (i < group.getChildCount())
					{
						// Each existing child is offered to the adapter for reuse, then put back
						// at the same index in case a different view was returned.
						View oldView = group.getChildAt(i);
						View newView = adapter.getView(i, oldView, group);
						group.removeViewAt(i);
						group.addView(newView, i);
					}
					else
					{
						group.addView(adapter.getView(i, null, group));
					}
				}

				return root;
			}
		};

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 90 dp to pixels for the current screen density, giving the swipe button's
		// width.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm);
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{

			@Override
			public void create(SwipeMenu menu)
			{
				System.out.println("\u521b\u5efa\u83dc\u5355");
				SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
				item.setWidth(width);

				// Chapter mode gets a transparent button with an icon; the other modes get a red
				// button with a white text title.
				switch (mode)
				{
					case Chapter:
					{
						item.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
						item.setIcon(R.drawable.tab_collect_icon);
						break;
					}
					default:
						item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
						item.setTitle("\u5220\u9664");
						item.setTitleSize(18);
						item.setTitleColor(Color.WHITE);
						break;
				}

				menu.addMenuItem(item);
			}
		};

		SwipeMenuListView listView = (SwipeMenuListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Wrong and Note modes drop the row from the list and the matching record from the
				// database; Chapter mode keeps the row and toggles collection, treating a noteType
				// raw value above 1 as already collected.
				Question question = adapter.getItem(position);
				switch (mode)
				{
					case Wrong:
					{
						adapter.remove(question);
						adapter.notifyDataSetChanged();
						helper.removeQuestionFromWrong(question);
						break;
					}
					case Note:
					{
						adapter.remove(question);
						adapter.notifyDataSetChanged();
						helper.disCollectQuestion(question);
						break;
					}
					case Chapter:
					{
						if (question.noteType.rawValue() > 1)
						{
							helper.disCollectQuestion(question);
							Toast.makeText(ReaderListActivity.this, "\u53d6\u6d88\u9898\u76ee\u6536\u85cf", Toast.LENGTH_SHORT).show();
						}
						else
						{
							helper.collectQuestion(question);
							Toast.makeText(ReaderListActivity.this, "\u6536\u85cf\u9898\u76ee\u6210\u529f", Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}

				return false;
			}
		});

		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
		{
			@Override
			public void onSwipeStart(int position, View view)
			{
				// Uses the same noteType test as the menu click, so the swiped row's selected
				// state matches whether the question counts as collected.
				Question question = adapter.getItem(position);
				if (question.noteType.rawValue() > 1)
				{
					view.setSelected(true);
				}
				else
				{
					view.setSelected(false);
				}
			}

			@Override
			public void onSwipeEnd(int position, View view)
			{

			}
		});

		// An empty Note list shows a message with a button whose action closes this screen with
		// result 10005; otherwise the subject is checked through verifySubject.
		if (mode == EReaderMode.Note && questions.size() == 0)
		{
			getNotificationFragment().showMessage("\u5c1a\u672a\u5728\u7ec3\u4e60\u6a21\u5f0f\u4e2d\u6536\u85cf\u9898\u76ee\u6216\u7b14\u8bb0", "\u524d\u5f80\u7ec3\u4e60", new Runnable()
			{
				@Override
				public void run()
				{
					setResult(10005);
					finish();
				}
			});
		}
		else
		{
			verifySubject();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result SUBJECT_REGISTER from the exercise screen is passed up and this screen closes too,
		// so the whole chain unwinds.
		if (resultCode == RegisterActivity.SUBJECT_REGISTER)
		{
			setResult(RegisterActivity.SUBJECT_REGISTER);
			finish();
		}
		// The superclass still receives every result, including the one that closes this screen.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_reader_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			// The settings item is consumed here but does nothing.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onNavigationBack()
	{
		Intent intent = getIntent();
		// The mode is read again from the intent because no field keeps it.
		EReaderMode mode = (EReaderMode) intent.getSerializableExtra("reader.mode");
		if(mode == EReaderMode.Wrong)
		{
			SwipeMenuListView listView = (SwipeMenuListView) findViewById(android.R.id.list);
			
			// The launching intent itself is reused as the result data, with the chapter id and
			// the count of rows left after removals.
			intent.putExtra("chapter.id", _chapter.CHAPTER_ID);
			intent.putExtra("chapter.count", listView.getAdapter().getCount());
			
			setResult(CHAPTER_COUNT_CHANGE, intent);
		}
		super.onNavigationBack();
	}
	
	@Override
	public void onNavigationButtonClick(Button btn)
	{
		final NavigationFragment navigationFragment = getNavigationFragment();
		// The navigation title becomes the exercise title, and the exercise starts at question 0.
		String chapterName = navigationFragment.getNavigationTitle();
		
		startExercise(chapterName, 0L, _sql);
	}

	private void startExercise(String title, long questionStart, String sqlString)
	{
		Intent intent = getIntent();
		EReaderMode mode = (EReaderMode) intent.getSerializableExtra("reader.mode");

		Intent exerciseIntent = new Intent(this, ExerciseActivity.class);
		exerciseIntent.putExtra("subject.id", getSubject().id);
		exerciseIntent.putExtra("subject.content", getSubject().content);
		exerciseIntent.putExtra("subject.parent", getSubject().parent);
		exerciseIntent.putParcelableArrayListExtra("subject.register", getSubject().infos);
		// Chapter mode passes the real chapter; the other modes pass -1 for both ids and use the
		// title as the chapter name.
		if (mode == EReaderMode.Chapter)
		{
			exerciseIntent.putExtra("chapter.id", _chapter.CHAPTER_ID);
			exerciseIntent.putExtra("chapter.pid", _chapter.CHAPTER_PID);
			exerciseIntent.putExtra("chapter.name", _chapter.CHAPTER_NAME);
		}
		else
		{
			exerciseIntent.putExtra("chapter.id", -1L);
			exerciseIntent.putExtra("chapter.pid", -1L);
			exerciseIntent.putExtra("chapter.name", title);
		}
		exerciseIntent.putExtra("question.start", questionStart);
		exerciseIntent.putExtra("question.sql", sqlString);

		// When the exercise screen returns SUBJECT_REGISTER, onActivityResult closes this screen
		// as well.
		startActivityForResult(exerciseIntent, 0);
	}

}
