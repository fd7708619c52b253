/*
 * Drives the exam flow under Robolectric against the sample subject's database. The setting screen
 * narrows the exam range, the exam is answered page by page and submitted, and its score and
 * wrong-question book are written and then listed back. Abandoning an exam and recreating it after
 * a rotation are also checked. setUp opens a writable handle in _db so tests can seed rows and
 * check them with count. Static fields on ExamFragment, QuestionExerciseAdapter and
 * QuestionExamFragment are reset before and after each test, because they outlive activities.
 */
package com.welvobex.app.zcksdq.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.Const;
import com.welvobex.app.zcksdq.NavigationFragment;
import com.welvobex.app.zcksdq.NotificationFragment;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.SampleSubject;
import com.welvobex.app.zcksdq.adapter.QuestionExerciseAdapter;
import com.welvobex.app.zcksdq.db.SubjectDataBaseHelper;
import com.welvobex.app.zcksdq.exam.model.ExamHistoryData;
import com.welvobex.app.zcksdq.question.ChoiceQuestion;
import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.question.fragments.QuestionExamFragment;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamSettingActivityTest {

    /**
     * The application context, set in setUp.
     */
    private Context _context;
    /**
     * A writable handle to the sample subject's database, used for seeding and counting. It is
     * closed in tearDown.
     */
    private SQLiteDatabase _db;

    @Before
    public void setUp() throws Exception {
        _context = RuntimeEnvironment.getApplication();
        SampleSubject.install(_context);
        _db = new SubjectDataBaseHelper(_context, new SubjectItem(SampleSubject.ID, SampleSubject.TITLE)).getWritableDatabase();
        resetStatics();
    }

    @After
    public void tearDown() {
        _db.close();
        resetStatics();
    }

    /**
     * These statics hold the exam type, narrowed range, adapter mode and timer flag. Values left
     * over from one test would change the screens of the next.
     */
    private static void resetStatics() {
        ExamFragment.examTypeID = 0;
        ExamFragment.childValue = 0;
        QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Exercise;
        QuestionExamFragment.timeEnabled = false;
    }

    private static void idle() {
        // Layout passes run on the choreographer's frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Starts the setting screen for the sample subject and lets its first layout and queued work
     * run.
     */
    private ExamSettingActivity startSetting() {
        Intent intent = new Intent(_context, ExamSettingActivity.class);
        intent.putExtra(Const.SUBJECT_ID_KEY, SampleSubject.ID);
        intent.putExtra(Const.SUBJECT_CONTENT_KEY, SampleSubject.TITLE);
        ExamSettingActivity activity = Robolectric.buildActivity(ExamSettingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Looks up views only inside examContainer, so shared ids such as android.R.id.list resolve to
     * that screen's content and not to other fragments.
     */
    private static View content(android.app.Activity activity, int id) {
        return activity.findViewById(R.id.examContainer).findViewById(id);
    }

    /** The exam's current page. */
    private static View page(ExamActivity exam) {
        // A FragmentPagerAdapter tags each page fragment as android:switcher:, the pager id and
        // the position. That tag finds the visible page's view.
        int position = ((ViewPager) exam.findViewById(R.id.viewPager)).getCurrentItem();
        return exam.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /** Clicks answer `item` of the question in row `row` of the current page. */
    private static void answer(ExamActivity exam, int row, int item) {
        ListView list = (ListView) page(exam).findViewById(android.R.id.list);
        // setSelection scrolls the row into view and idle lays it out. The child index subtracts
        // the first visible position, because a ListView holds views only for visible rows.
        list.setSelection(row);
        idle();
        ViewGroup group = (ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.answerGroup);
        group.getChildAt(item).performClick();
    }

    /** Clicks child `index` of the current page's bottom bar (1 交卷, 4 下一题). */
    private static void bottom(ExamActivity exam, int index) {
        ((ViewGroup) page(exam).findViewById(R.id.bottomButtonGroup)).getChildAt(index).performClick();
        idle();
    }

    /**
     * Returns the first column of the first row. A query that returns no rows would fail at
     * getLong.
     */
    private long count(String sql) {
        Cursor cursor = _db.rawQuery(sql, null);
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        return result;
    }

    @Test
    public void narrowedExamIsScoredRecordedAndListed() {
        // Question 1 was answered wrong twice before.
        _db.execSQL("INSERT INTO EXAM_WRONG VALUES(1, 111, 1, 2, 1000)");
        // Question 1 starts in the wrong book with WRONG_TIMES 2 and WRONG_LAST_TIME 1000.
        ExamSettingActivity setting = startSetting();
        TextView range = (TextView) content(setting, R.id.childSubjectText);
        // At first both parts of the subject are in the exam range.
        assertEquals("考试范围：基础知识、专业实践", range.getText().toString());

        // Leave out 专业实践 in the setting screen, then back to the information screen.
        content(setting, R.id.settingButton).performClick();
        idle();
        ((ListView) content(setting, android.R.id.list)).getChildAt(1).performClick();
        // After tapping the second part off in the settings list, the close button returns to the
        // information screen.
        content(setting, android.R.id.closeButton).performClick();
        idle();
        // With only the first part kept, childValue becomes 1. The start intent carries the same
        // value as exam.child.value.
        assertEquals(1, ExamFragment.childValue);
        range = (TextView) content(setting, R.id.childSubjectText);
        assertEquals("考试范围：基础知识", range.getText().toString());

        content(setting, R.id.startButton).performClick();
        // getNextStartedActivity captures the intent without launching anything, so the exam
        // activity is built from it by hand.
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(1, started.getLongExtra("exam.child.value", 0));
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, started).setup().get();
        idle();

        // Pages: radio 1 (B right, 20), check 2 (A+C right, 10), stem 4 with 5 (A) and 6 (B), 20 over two.
        answer(exam, 0, 1);
        bottom(exam, 4);
        // Page two: only B on check question 2, which needs A and C, so it is wrong.
        answer(exam, 0, 1);
        bottom(exam, 4);
        // Rows 1 and 2 of the stem page are sub-questions 5 and 6, and both get A. Question 5 is
        // right and earns 10 of the stem's 20. So the score is 20 plus 10, which is 30.
        answer(exam, 1, 0);
        answer(exam, 2, 0);

        // Bottom button 1 submits. The confirmation's positive button then opens a result dialog
        // whose title shows the score.
        bottom(exam, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        TextView score = (TextView) shadowOf(result).getView().findViewById(android.R.id.title);
        assertEquals("30", score.getText().toString());

        // Wrong book: 1 counts down, 2 and the stem 4 count up.
        assertEquals(1, count("SELECT WRONG_TIMES FROM EXAM_WRONG WHERE EXERCISES_ID = 1"));
        assertEquals(1, count("SELECT WRONG_TIMES FROM EXAM_WRONG WHERE EXERCISES_ID = 2"));
        assertEquals(1, count("SELECT WRONG_TIMES FROM EXAM_WRONG WHERE EXERCISES_ID = 4"));
        // The history row is keyed by exam type 1 and child value 1, which match the narrowed
        // start.
        assertEquals(30, count("SELECT HISTORY_SCORE FROM EXAM_HISTORY WHERE EXAM_TYPE_ID = 1 AND CHILD_VALUE = 1"));

        // Back to the information screen, which lists the new score.
        exam.getNavigationFragment().getView().findViewById(android.R.id.closeButton).performClick();
        assertTrue(exam.isFinishing());
        // receiveResult hands the exam's result back to the setting screen, which reloads its
        // history list.
        shadowOf(setting).receiveResult(started, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
        idle();
        ListView history = (ListView) content(setting, android.R.id.list);
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getChildAt(0);
        assertEquals("30分", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // A long press deletes it.
        row.performLongClick();
        idle();
        // A long press removes the entry from both the adapter and the EXAM_HISTORY table.
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, count("SELECT COUNT(*) FROM EXAM_HISTORY"));
    }

    @Test
    public void wrongBookRowsKeepLastWrongTimeAndUnknownTypesAreSkipped() {
        // Question 1 was last answered wrong at 1000; row 99 has a type that builds no question.
        _db.execSQL("INSERT INTO EXAM_WRONG VALUES(1, 111, 1, 2, 1000)");
        // The inserted exercise row 99 is in chapter 111 with a type value of 9.
        _db.execSQL("INSERT INTO TYKW_EXERCISES VALUES(99, -1, 99, 111, 1, 0, 9, 1, 0, NULL, '略', '未知题型', 1)");
        SubjectDataBaseHelper helper = new SubjectDataBaseHelper(_context, new SubjectItem(SampleSubject.ID, SampleSubject.TITLE));
        // Chapter 111 still loads three questions, so row 99 adds none.
        assertEquals(3, helper.getQuestionsWithChapterID(111).size());

        // Answered right (B) later: the count goes down and the last wrong time stays.
        List<Question> wrongs = helper.getQuestionsWithWrong(111);
        ((ChoiceQuestion) wrongs.get(0)).getAnswer(1).selected = true;
        // Saving with an empty ExamHistoryData moves question 1's count from 2 down to 1.
        // WRONG_LAST_TIME keeps 1000, because a right answer does not set a new last wrong time.
        helper.insertWrongQuestions(wrongs, new ExamHistoryData());
        assertEquals(1, count("SELECT WRONG_TIMES FROM EXAM_WRONG WHERE EXERCISES_ID = 1"));
        assertEquals(1000, count("SELECT WRONG_LAST_TIME FROM EXAM_WRONG WHERE EXERCISES_ID = 1"));
    }

    @Test
    public void abandonedExamRecordsNothing() {
        ExamSettingActivity setting = startSetting();
        content(setting, R.id.startButton).performClick();
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        idle();
        // One answer is given on the first page before leaving.
        answer(exam, 0, 0);

        exam.getNavigationFragment().getView().findViewById(android.R.id.closeButton).performClick();
        // Closing asks for confirmation, and the positive button leaves the exam. Neither history
        // nor the wrong book gets a row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(exam.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM EXAM_HISTORY"));
        assertEquals(0, count("SELECT COUNT(*) FROM EXAM_WRONG"));
    }

    @Test
    public void examRecreatedByTheSystemShowsItsQuestionsAndStopsTheOldTimer() throws Exception {
        ExamSettingActivity setting = startSetting();
        content(setting, R.id.startButton).performClick();
        ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        idle();
        // timerThread is private, so reflection reads it to check its liveness before and after
        // the recreation.
        Field timerThread = ExamActivity.class.getDeclaredField("timerThread");
        timerThread.setAccessible(true);
        Thread timer = (Thread) timerThread.get(controller.get());
        assertTrue(timer.isAlive());

        // A rotation: the pages come back through the empty constructor, the old activity is destroyed.
        controller.recreate();
        idle();
        ExamActivity exam = controller.get();
        ListView list = (ListView) page(exam).findViewById(android.R.id.list);
        // The recreated page's adapter holds the same question object that the new activity
        // returns for page 0, row 0. So the restored fragments are bound to the new activity's
        // data.
        assertSame(exam.getQuestion(0, 0), ((QuestionExerciseAdapter) list.getAdapter()).getQuestion());
        // Waits up to five seconds for the old timer thread to end after its activity is
        // destroyed.
        timer.join(5000);
        assertFalse(timer.isAlive());
        // Destroying the new activity stops its own timer, so no thread runs past the test.
        controller.destroy();
    }

    @Test
    public void barsShowTheirNamesAndTheFirstMessageSlidesIn() {
        ExamSettingActivity setting = startSetting();
        NotificationFragment notification = (NotificationFragment) setting.getNotificationFragment();
        // A one-element array lets the anonymous listener record what it was told.
        final boolean[] visible = {false};
        notification.setOnVisibilityListener(new NotificationFragment.OnVisibilityListener() {
            @Override
            public void onVisibility(boolean shown, Animation animation) {
                visible[0] = shown;
            }
        });
        // The first message makes the bar report itself shown and starts an animation on its view.
        notification.showMessage("正在读取");
        assertTrue(visible[0]);
        assertNotNull(notification.getView().getAnimation());

        // A navigation bar with a title and button text but a null first argument. It is added
        // over the activity content.
        NavigationFragment navigation = NavigationFragment.newInstance(null, "历史成绩", "清空");
        setting.getSupportFragmentManager().beginTransaction().add(android.R.id.content, navigation).commit();
        idle();
        assertEquals("历史成绩", ((TextView) navigation.getView().findViewById(android.R.id.title)).getText().toString());
        TextView button = (TextView) navigation.getView().findViewById(android.R.id.button1);
        // A button with text is shown and carries that text.
        assertTrue(button.isShown());
        assertEquals("清空", button.getText().toString());
    }
}
