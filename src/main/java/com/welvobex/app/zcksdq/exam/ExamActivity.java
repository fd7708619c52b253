/*
 * Runs a timed exam screen. It builds the question set from the exam configuration passed in the
 * intent, shows one question per pager page, and keeps an answer card in a side drawer. Questions
 * are kept as one list per exam group, while the pager works on a single flat index;
 * getQuestionPosition and getQuestionItem convert between the two. The shared static
 * QuestionExerciseAdapter.mode drives behavior. In Exam mode, submitting or leaving asks for
 * confirmation, and the first submission flips the mode to Over, scores every group, saves history
 * and stops the timer. Scores are stored on the ExamData groups and in the activity's own intent,
 * which is handed back to the caller on leaving.
 */
package com.welvobex.app.zcksdq.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvobex.app.zcksdq.NavigationFragment;
import com.welvobex.app.zcksdq.NavigationSubjectActivity;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.QuestionExerciseAdapter;
import com.welvobex.app.zcksdq.db.SubjectDataBaseHelper;
import com.welvobex.app.zcksdq.exam.model.ExamData;
import com.welvobex.app.zcksdq.exam.model.ExamHistoryData;
import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.question.fragments.QuestionCardFragment;
import com.welvobex.app.zcksdq.question.fragments.QuestionExamFragment;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import custom.db.ResultSet;
import custom.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 考试
 */
public class ExamActivity extends NavigationSubjectActivity implements
        QuestionExamFragment.OnStateBarListener,
        QuestionCardFragment.OnQuestionChangedListener {

    /**
     * Order matters here: the content view must be set before views and the card fragment are
     * looked up, and every per-group question list must be complete before the pager adapter is
     * attached, because its count and items read them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Add an AdListener to the AdView.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        // Get Intent Datas
        Intent intent = this.getIntent();

        // Set Title
        NavigationFragment navigationFragment = getNavigationFragment();
        // The other button's name is later overwritten once per second by the timer with the
        // elapsed time.
        navigationFragment.setBackButtonName(null);
        navigationFragment.setOtherButtonName(null);
        navigationFragment.setNavigationTitle(intent.getStringExtra("navigation.title"));
        _cardFragment = (QuestionCardFragment) getSupportFragmentManager().findFragmentById(R.id.questionCardFragment);

        // DrawerLayout
        _drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        _drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // The answer card is refreshed when the drawer starts settling while it is not
                // reported open, so its cell colors reflect the latest answers.
                if (!_drawerLayout.isDrawerOpen(Gravity.END)
                        && newState == DrawerLayout.STATE_SETTLING) {
                    _cardFragment.notifyDataSetChanged();
                }
            }
        });

        // 只有存在科目时，才加载题目
        SubjectItem subject = getSubject();
        // Without a subject there is no database to open, so loading is skipped and only
        // verifySubject is called.
        if (subject != null) {
            // Both ids default to 0 when the extra is absent; an exam type id of 0 later decides
            // whether history is returned to the caller.
            _childValue = intent.getLongExtra("exam.child.value", 0);
            _examTypeId = intent.getLongExtra("exam.type.id", 0);

            // Load Exam Datas
            _examDatas = intent.getParcelableArrayListExtra("exam.datas");

            // QuestionExerciseAdapter.mode
            QuestionExerciseAdapter.mode = (QuestionExerciseAdapter.EMode) intent.getSerializableExtra("exam.mode.default");

            // Load question
            _questions = new ArrayList<>();
            SubjectDataBaseHelper dbHelper = new SubjectDataBaseHelper(this, subject);
            SQLiteDatabase dataBase = dbHelper.getReadableDatabase();
            // Get Wrong records
            List<WrongData> wrongs = new ArrayList<>();
            // Only rows with at least one recorded wrong answer are read, and the cursor is closed
            // before any questions are loaded.
            Cursor result = new ResultSet(dataBase.rawQuery("SELECT * FROM EXAM_WRONG WHERE WRONG_TIMES > 0", null));
            while (result.moveToNext()) {
                WrongData wrong = new WrongData();
                wrong.EXERCISES_ID = result.getLong(result.getColumnIndex("EXERCISES_ID"));
                wrong.CHAPTER_ID = result.getLong(result.getColumnIndex("CHAPTER_ID"));
                wrong.WRONG_TIMES = result.getLong(result.getColumnIndex("WRONG_TIMES"));
                wrong.WRONG_LAST_TIME = result.getLong(result.getColumnIndex("WRONG_LAST_TIME"));
                wrongs.add(wrong);
            }
            result.close();
            // The counter is shared across all groups, so question codes are 1-based and
            // continuous: groups of 5 and 3 questions get codes 1–5 and 6–8, and the final value
            // equals the total question count.
            int questionCode = 0;
            for (ExamData chapter : _examDatas) {
                // Get questions
                List<Question> chapterQuestions;
                // An EXAM_TYPE_ID of -1 marks a fixed question set taken straight from the chapter
                // given by EXAM_ID; any other type is drawn through the exam configuration
                // together with the child value.
                if (chapter.EXAM_TYPE_ID == -1) {// 固定试题集
                    chapterQuestions = dbHelper.getQuestionsWithChapterID(chapter.EXAM_ID);
                } else {
                    chapterQuestions = dbHelper.getQuestionsWithExam(dataBase, chapter, _childValue);
                }
                // Set Question Code
                for (Question question : chapterQuestions) {
                    question.questionCode = ++questionCode;
                    // Wrong Times
                    for (WrongData wrong : wrongs) {
                        // Each question scans the whole wrong list; if several rows share an
                        // exercise id, the last one read wins.
                        if (wrong.EXERCISES_ID == question.exerciseID) {
                            question.wrongTimes = wrong.WRONG_TIMES;
                            question.wrongLastTime = wrong.WRONG_LAST_TIME;
                        }
                    }
                }
                // One list is added per ExamData even when it is empty, which keeps _questions
                // index-aligned with _examDatas.
                _questions.add(chapterQuestions);
                System.out.print(chapter);
                System.out.println(" count:" + chapterQuestions.size());
            }
            // The database is closed only after every group is loaded, because
            // getQuestionsWithExam reads through this same handle.
            dataBase.close();
            _questionCount = questionCode;
            String errorMessage = null;
            // The missing-configuration check comes second so it overrides the no-questions
            // message when both apply; an empty configuration also yields zero questions.
            if (_questionCount == 0) {
                errorMessage = "数据异常，没有考试相关题目";
            }
            if (_examDatas.size() == 0) {
                errorMessage = "未发现考试配置数据";
            }

            // This is set before the pager creates any pages through
            // QuestionExamFragment.newInstance.
            QuestionExamFragment.timeEnabled = true;
            FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // The pager position is flat across groups; getQuestionItem maps it back to a
                    // group and a child.
                    return QuestionExamFragment.newInstance(getQuestionItem(position));
                }

                @Override
                public int getCount() {
                    return _questionCount;
                }
            };
            _viewPager = (ViewPager) findViewById(R.id.viewPager);
            _viewPager.setAdapter(adapter);
            // The pager is attached even when there is an error; with zero questions it simply has
            // no pages.
            if (errorMessage != null) {
                getNotificationFragment().showMessage(errorMessage);
            } else {
                verifySubject();
            }
        } else {
            verifySubject();
        }
    }

    private AdView mAdView;

    private DrawerLayout _drawerLayout = null;

    private QuestionCardFragment _cardFragment = null;
    private ViewPager _viewPager = null;

    /**
     * Holds one question list per exam group, in the same order and with the same length as
     * _examDatas.
     */
    private ArrayList<List<Question>> _questions = null;
    private ArrayList<ExamData> _examDatas = null;
    /**
     * Set by the first submission and reused whenever the result dialog is shown again.
     */
    private long _resultScore = 0;//总分
    private long _childValue = 0;
    private long _examTypeId = 0;

    /**
     * Total number of questions across all groups, used as the pager's page count.
     */
    private int _questionCount = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exam, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The negative button has no listener, so it only dismisses the dialog; the given listener
     * runs only for the positive button.
     */
    private void showAlertDialog(String title, String message, String positive, String negative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, listener);
        builder.setNegativeButton(negative, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Converts a group and child to a flat pager index by adding the sizes of all earlier groups.
     * With group sizes 5 and 3, the pair (1, 2) gives 5 + 2 = 7.
     */
    private int getQuestionPosition(int  groupPosition, int childPosition) {
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += _questions.get(i).size();
        }
        return position + childPosition;
    }

    @Override
    public void onQuestionChanged(int groupPosition, int childPosition) {
        // The pager is moved before the card is redrawn, because the card's highlight depends on
        // the pager's current item.
        int position = getQuestionPosition(groupPosition, childPosition);
        // QuestionFragment
        _viewPager.setCurrentItem(position, true);
        // QuestionCardFragment
        _cardFragment.notifyDataSetChanged();
    }

    /**
     * Inverse of getQuestionPosition: each group's size is subtracted until the position fits.
     * Position 7 with sizes 5 and 3: 7 ≥ 5 leaves 2, and 2 < 3 gives group 1, child 2. Positions
     * past the total return null.
     */
    private Question getQuestionItem(int position) {
        for (int i = 0; i < _examDatas.size(); i++) {
            if (position < _questions.get(i).size()) {
                return getQuestion(i, position);
            }
            position -= _questions.get(i).size();
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return _examDatas == null ? 0 : _examDatas.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return _questions == null ? 0 : _questions.get(groupPosition).size();
    }

    @Override
    public Question getQuestion(int groupPosition, int childPosition) {
        return _questions == null ? null : _questions.get(groupPosition).get(childPosition);
    }

    @Override
    public String getGroupTitle(int groupPosition) {
        return _examDatas == null ? null : _examDatas.get(groupPosition).QUESTION_TITLE;
    }

    /**
     * Chooses the card cell background for one question from the mode, its answer state, and
     * whether it is the pager's current page.
     */
    @Override
    public int getBackgroundResource(int groupPosition, int childPosition) {
        Question question = getQuestion(groupPosition, childPosition);

        boolean current = getQuestionPosition(groupPosition, childPosition) == _viewPager.getCurrentItem();

        // While the exam is running, correctness is not shown: the current question is always
        // highlighted, and every other question shows selected or default depending on whether an
        // answer was picked.
        if (QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam) {
            boolean selected = question.hasSelected();

            return selected ? (current ? R.drawable.rectangle_button_background_highlight : R.drawable.rectangle_button_background_selected)
                    : (current ? R.drawable.rectangle_button_background_highlight : R.drawable.rectangle_button_background_default);
        }

        // After submission each cell shows right or wrong, with a separate look for the current
        // page.
        if (question.isChoosingRight()) {// 答题正确
            return current ? R.drawable.rectangle_button_background_right_current : R.drawable.rectangle_button_background_right;
        } else {// 答题错误
            return current ? R.drawable.rectangle_button_background_wrong_current : R.drawable.rectangle_button_background_wrong;
        }
    }

    @Override
    public void onPrev() {
        int position = _viewPager.getCurrentItem();
        // Both ends are checked here so the user gets a message instead of nothing happening.
        if (position == 0) {
            Toast.makeText(this, "已经是第一题了", Toast.LENGTH_LONG)
                    .show();
        } else {
            _viewPager.setCurrentItem(position - 1);
        }
    }

    @Override
    public void onNext() {
        int position = _viewPager.getCurrentItem();
        System.out.println("currentItem:" + position);
        // The last page is count - 1; with 8 questions, position 7 shows the message.
        if (position >= _viewPager.getAdapter().getCount() - 1) {
            Toast.makeText(this, "已经是最后一题了", Toast.LENGTH_LONG)
                    .show();
        } else {
            _viewPager.setCurrentItem(position + 1);
        }
    }

    /**
     * Counts the questions whose allSelected is false, across every group, for the submit
     * confirmation text.
     */
    private int getNoSelectedCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildCount(i); j++) {
                if (!getQuestion(i, j).allSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void showExamResult(final Runnable runnable) {
        // In Exam mode the user confirms first, and the runnable reaches showExamResultAlert only
        // through the positive button. In Over mode the stored result is shown again without a
        // runnable. Any other mode does nothing.
        if (QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam) {
            showAlertDialog("正在考试中", "有 " + getNoSelectedCount() + " 道题尚未答完，要立即交卷吗？\n交卷后可查看成绩和结果，并将答错题目自动记录到[错题题库]。", "交卷评分", "继续考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showExamResultAlert(runnable);
                }
            });
        } else if (QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Over) {
            showExamResultAlert(null);
        }
    }

    /**
     * Holds one EXAM_WRONG row while onCreate matches questions to their wrong-answer history.
     */
    private static class WrongData {
        public long EXERCISES_ID = 0;
        public long CHAPTER_ID = 0;
        public long QUESTION_TYPE = 0;
        public long WRONG_TIMES = 0;
        public long WRONG_LAST_TIME = 0;
    }

    /**
     * Scores every group, stores each group's score in its ExamData.result, records history
     * through the database helper, and returns the total score.
     */
    public long computeExamResult() {
        List<Question> wrongs = new ArrayList<>();
        double allScore = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            int groupScore = 0;
            ExamData group = _examDatas.get(i);
            group.result = 0;
            int questionCount = getChildCount(i);
            // Each question's value is the group score split evenly with long division, so any
            // remainder is dropped: 100 points over 3 questions gives 33 each, or 99 in total.
            long questionScore = questionCount == 0 ? 0
                    : group.EXAM_SCORE / questionCount;
            for (int j = 0; j < questionCount; j++) {
                Question question = getQuestion(i, j);
                // Every question in the exam is added here, and insertWrongQuestions receives the
                // whole list together with the history.
                wrongs.add(question);
                // Each question computes its own points from the per-question value, and the
                // points are summed per group.
                groupScore += question.getScore(questionScore);

            }
            group.result = groupScore;
            allScore += groupScore;
        }
        //添加历史记录表
        ExamHistoryData history = new ExamHistoryData();
        history.CHILD_VALUE = _childValue;
        history.EXAM_TYPE_ID = _examTypeId;
        history.HISTORY_SCORE = (long) allScore;
        history.HISTORY_TIME = new Date().getTime();
        // The history values are also put into this activity's own intent, which onNavigationBack
        // returns to the caller as result data.
        Intent intent = getIntent();
        intent.putExtra("history.child.value", history.CHILD_VALUE);
        intent.putExtra("history.exam.type.id", history.EXAM_TYPE_ID);
        intent.putExtra("history.score", history.HISTORY_SCORE);
        intent.putExtra("history.time", history.HISTORY_TIME);
        SubjectDataBaseHelper subjectDataBaseHelper = new SubjectDataBaseHelper(this, getSubject());
        subjectDataBaseHelper.insertWrongQuestions(wrongs, history);

        return (long) allScore;
    }

    public void showExamResultAlert(final Runnable runnable) {
        // Only the first submission in Exam mode switches to Over, scores the exam, stops the
        // timer and runs the callback; later calls go straight to showing the stored score.
        if (QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam) {
            QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Over;

            // Compute Exam Result
            _resultScore = computeExamResult();
            // This clears the timer flag, so the timer thread exits after its current sleep.
            setTimeEnabled(false);

            if (runnable != null) {
                runnable.run();
            }
        }

        //对话框显示结果
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.alert_exam_result, null);
        TextView view = (TextView) layout.findViewById(android.R.id.title);
        // The "%2d" format pads the score to at least two characters, so a score of 7 shows as "
        // 7".
        view.setText(String.format("%2d", _resultScore));
        ListView listView = (ListView) layout.findViewById(android.R.id.list);
        // Resource id 0 is never inflated, because getView is overridden to inflate the cell
        // layout itself; each row shows a group title next to its ExamData.result.
        listView.setAdapter(new ArrayAdapter<ExamData>(this, 0, _examDatas) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = convertView;
                if (cell == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    cell = inflater.inflate(R.layout.exam_information_cell, null);
                }
                ExamData group = getItem(position);
                TextView title = (TextView) cell.findViewById(android.R.id.title);
                title.setText(group.QUESTION_TITLE + "得分");
                TextView score = (TextView) cell.findViewById(android.R.id.text1);
                score.setText(String.valueOf(group.result));
                return cell;
            }

            // Returning false makes every row display-only, so no row can be selected.
            @Override
            public boolean isEnabled(int position) {
                return false;
            }
        });
        builder.setTitle("考试成绩");
        builder.setView(layout);
        builder.setPositiveButton("确定", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // 计时器
    private volatile boolean timerEnabled = false;
    /**
     * Elapsed seconds. It is incremented only on the UI thread and never reset, so re-enabling the
     * timer continues the count.
     */
    private long timerLong = 0;
    /**
     * Non-null while a timer thread runs; the thread clears it itself when its loop ends.
     */
    private volatile Thread timerThread;

    @Override
    public void setTimeEnabled(boolean enabled) {
        timerEnabled = enabled;
        // At most one timer thread is started. If one is still alive, setting the flag back to
        // true simply keeps its loop going.
        if (enabled && timerThread == null) {
            timerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The volatile flag is checked once per tick, so after disabling, the thread
                    // stops within about one second.
                    while (timerEnabled) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NavigationFragment fragment = getNavigationFragment();
                                if (fragment != null) {
                                    // The label update and the increment run on the UI thread
                                    // because views may only be touched there; the null check
                                    // covers a navigation fragment that is already gone.
                                    fragment.setOtherButtonName(TimeUtils.minuteTime(timerLong++));
                                }
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged, and the loop keeps running while the
                            // flag is true.
                            System.err.println("考场计时休眠异常:" + e.getMessage());
                        }
                    }
                    timerThread = null;
                }
            });
            timerThread.start();
        }
    }

    /**
     * Opens or closes the right-hand drawer that holds the answer card.
     */
    @Override
    public void changeCardState(boolean visible) {
        if (visible) {
            _drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            _drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onNavigationBack() {
        // Leaving in the middle of an exam needs confirmation. Abandoning resets the shared mode
        // to Exercise and finishes without saving or returning a result.
        if (QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam) {
            showAlertDialog("正在考试中", "要放弃本次考试吗？\n放弃考试后，不会记录本次成绩。", "放弃考试", "继续答题", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Exercise;
                    timerEnabled = false;//关闭计时器

                    ExamActivity.this.finish();
                }
            });
        } else {
            // Return the exam history to the caller
            if (_examTypeId == 0) {
                // The intent, which holds history extras if the exam was scored, is returned only
                // when the exam type id is 0.
                setResult(RESULT_UPDATE_HISTORY, getIntent());
            }
            //关闭计时器
            timerEnabled = false;

            finish();
        }
    }

    /**
     * Result code the caller receives along with the history extras.
     */
    public static int RESULT_UPDATE_HISTORY = 40001;

    /**
     * Without clearing the flag, the timer thread would keep looping after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        //关闭计时器
        timerEnabled = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is routed to the exit flow and consumed; repeat events
        // from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onNavigationBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
