/*
 * Robolectric tests that drive the exercise screen and the reader list against the sample subject
 * database, which setUp rebuilds before each test. Each test starts an activity with the subject
 * extras and idles the main looper so posted work settles. It then reaches into the current
 * ViewPager page through the helper lookups to tap answer rows and bottom-bar buttons. Finally it
 * reads back the feedback text, the COLLECT_NOTE table, the answer-card backgrounds and the
 * toasts. One test checks ChoiceQuestion judging directly through SubjectDataBaseHelper.
 */
package com.welvobex.app.zcksdq.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.SampleSubject;
import com.welvobex.app.zcksdq.adapter.QuestionExerciseAdapter;
import com.welvobex.app.zcksdq.db.SubjectDataBaseHelper;
import com.welvobex.app.zcksdq.question.ChoiceQuestion;
import com.welvobex.app.zcksdq.question.EAnswerHighlightType;
import com.welvobex.app.zcksdq.question.EReaderMode;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {
    private Context _context;

    @Before
    public void setUp() throws Exception {
        _context = RuntimeEnvironment.getApplication();
        // The database file is deleted and rebuilt each time, so collect and note rows written by
        // one test do not reach the next.
        SampleSubject.install(_context);
    }

    /**
     * These extras name the sample subject and are shared by every intent the tests build.
     */
    private Intent subjectIntent(Class<?> cls) {
        Intent intent = new Intent(_context, cls);
        intent.putExtra("subject.id", SampleSubject.ID);
        intent.putExtra("subject.content", SampleSubject.TITLE);
        return intent;
    }

    /**
     * start is the index of the first question shown; for example, start(112, 1) opens chapter 112
     * at its second question.
     */
    private ExerciseActivity start(long chapterId, long start) {
        Intent intent = subjectIntent(ExerciseActivity.class);
        intent.putExtra("chapter.id", chapterId);
        intent.putExtra("chapter.name", "章节" + chapterId);
        intent.putExtra("question.start", start);
        return start(intent);
    }

    private ExerciseActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume before the looper is idled.
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The view of the current page's QuestionFragment. */
    private View page(FragmentActivity activity) {
        // The fragment is found by the tag FragmentPagerAdapter gives its pages,
        // android:switcher:<pager id>:<position>.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem()).getView();
    }

    private View cell(FragmentActivity activity, int index) {
        return ((ListView) page(activity).findViewById(android.R.id.list)).getChildAt(index);
    }

    /**
     * row is the child index inside the answer group, where 0 is the first option.
     */
    private void clickRow(View cell, int row) {
        ((ViewGroup) cell.findViewById(R.id.answerGroup)).getChildAt(row).performClick();
    }

    /**
     * As these tests use them, index 0 goes to the previous question, 1 collects, 2 opens the note
     * dialog, 3 shows the answer card and 4 goes to the next question.
     */
    private void clickBar(FragmentActivity activity, int index) {
        ((ViewGroup) page(activity).findViewById(R.id.bottomButtonGroup)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void answersShowRightOrWrongWithAnalysis() {
        QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Over; // as a finished exam leaves it
        ExerciseActivity activity = start(111, 0);
        View radio = cell(activity, 0);
        // The first option of chapter 111's first question is a wrong pick, so text1 gives the
        // wrong-answer prefix and text2 the analysis.
        clickRow(radio, 0);
        assertTrue(text(radio, android.R.id.text1).startsWith("答错了"));
        assertTrue(text(radio, android.R.id.text2).contains("成人共有206块骨"));

        clickBar(activity, 4);
        View check = cell(activity, 0);
        // Picking options 0 and 2 of the second question is judged right.
        clickRow(check, 0);
        clickRow(check, 2);
        assertTrue(text(check, android.R.id.text1).startsWith("答对了"));
        assertTrue(text(check, android.R.id.text2).contains("股骨和胫骨属于下肢骨"));

        // question.start opens chapter 112 at its alternative question
        activity = start(112, 1);
        View alternative = cell(activity, 0);
        ((ViewGroup) alternative.findViewById(R.id.segmentedRadioGroup)).getChildAt(2).performClick();
        assertTrue(text(alternative, android.R.id.text1).startsWith("答对了"));
        assertTrue(text(alternative, android.R.id.text2).contains("进食—疼痛—缓解"));

        // Chapter 211 through ReaderListActivity's practice button (question.sql)
        Intent intent = subjectIntent(ReaderListActivity.class);
        intent.putExtra("reader.mode", EReaderMode.Chapter);
        intent.putExtra("chapter.id", 211L);
        intent.putExtra("chapter.name", "第一节 基础护理");
        ReaderListActivity reader = Robolectric.buildActivity(ReaderListActivity.class, intent).setup().get();
        reader.findViewById(android.R.id.button1).performClick();
        // The practice button only records an intent; getNextStartedActivity hands it to start, so
        // the exercise runs with the extras the reader built.
        activity = start(shadowOf(reader).getNextStartedActivity());
        assertEquals("第一节 基础护理", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());
        clickBar(activity, 4);
        View subjective = cell(activity, 0);
        ((EditText) subjective.findViewById(android.R.id.edit)).setText("翻身");
        assertTrue(text(subjective, android.R.id.text2).contains("定时翻身"));
    }

    @Test
    public void choiceQuestionWithoutOptionsOrWithARemovedOptionIsJudged() {
        ChoiceQuestion empty = new ChoiceQuestion(1, "无选项", null);
        assertEquals(EAnswerHighlightType.NotChoosingButRight, empty.getHighlightType());
        assertEquals(0, empty.getSelectedValue());
        assertEquals(0, empty.getScore(10), 0);

        // Question 2 (A and C right) without option B: A and C are still the right picks.
        SubjectDataBaseHelper helper = new SubjectDataBaseHelper(_context, new SubjectItem(SampleSubject.ID, SampleSubject.TITLE));
        ChoiceQuestion check = (ChoiceQuestion) helper.getQuestionsWithChapterID(111).get(1);
        // Removing B shifts C to index 1, so selecting indices 0 and 1 picks A and C; a full 10 of
        // 10 shows that the removed option no longer counts.
        check.removeAnswer(check.getAnswer(1));
        check.getAnswer(0).selected = true;
        check.getAnswer(1).selected = true;
        assertEquals(EAnswerHighlightType.ChoosingRight, check.getHighlightType());
        assertEquals(10, check.getScore(10), 0);
    }

    /**
     * The cursor comes back already on its first row, so callers read columns at once.
     */
    private Cursor collectNote() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(_context.getDatabasePath(SampleSubject.ID + ".sqlite").getPath(), null, 0);
        Cursor cursor = db.rawQuery("SELECT * FROM COLLECT_NOTE", null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void collectAndNoteWriteCollectNoteAndShowInNoteList() {
        ExerciseActivity activity = start(111, 0);
        // Collecting writes one row with COLLECT_TYPE 2. Adding a note to the same row turns it to
        // 3, and deleting the note turns it back to 2.
        clickBar(activity, 1);
        Cursor row = collectNote();
        assertEquals(1, row.getCount());
        assertEquals(2, row.getInt(row.getColumnIndex("COLLECT_TYPE")));

        clickBar(activity, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("记住206");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row = collectNote();
        // The row stays the one for the first question of chapter 111, whose id is 1.
        assertEquals(1, row.getLong(row.getColumnIndex("EXERCISES_ID")));
        assertEquals(3, row.getInt(row.getColumnIndex("COLLECT_TYPE")));
        assertEquals("记住206", row.getString(row.getColumnIndex("NOTE_CONTENT")));

        Intent intent = subjectIntent(ReaderListActivity.class);
        intent.putExtra("reader.mode", EReaderMode.Note);
        ReaderListActivity reader = Robolectric.buildActivity(ReaderListActivity.class, intent).setup().get();
        // The note list shows one entry, for the noted question.
        assertEquals(1, ((ListView) reader.findViewById(android.R.id.list)).getAdapter().getCount());

        // Deleting the note (a null text) keeps the question collected
        clickBar(activity, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row = collectNote();
        assertEquals(2, row.getInt(row.getColumnIndex("COLLECT_TYPE")));
        assertNull(row.getString(row.getColumnIndex("NOTE_CONTENT")));
    }

    /**
     * index is a button's position in the card group of the first card row; button 2 matches pager
     * page 2.
     */
    private View cardButton(ExerciseActivity activity, int index) {
        View card = activity.findViewById(R.id.questionCardFragment);
        ListView list = (ListView) card.findViewById(android.R.id.list);
        return ((ViewGroup) list.getChildAt(0).findViewById(R.id.cardGroup)).getChildAt(index);
    }

    /**
     * This is the resource id the background drawable was inflated from, so card states compare as
     * drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void cardShowsStatesAndTurnsToTappedQuestion() {
        ExerciseActivity activity = start(111, 0);
        clickBar(activity, 0);
        assertEquals("已经是第一题了", ShadowToast.getTextOfLatestToast());
        // Option 1 is right on question 1 and wrong on question 2, so the card marks button 0
        // right, button 1 wrong and current, and leaves button 2 untouched.
        clickRow(cell(activity, 0), 1);
        clickBar(activity, 4);
        clickRow(cell(activity, 0), 1);

        clickBar(activity, 3);
        View card = activity.findViewById(R.id.questionCardFragment);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("章节111", text(((ListView) card.findViewById(android.R.id.list)).getChildAt(0), android.R.id.title));
        assertEquals(R.drawable.rectangle_button_background_right, background(cardButton(activity, 0)));
        assertEquals(R.drawable.rectangle_button_background_wrong_current, background(cardButton(activity, 1)));
        assertEquals(R.drawable.rectangle_button_background_default, background(cardButton(activity, 2)));

        cardButton(activity, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping card button 2 turns the pager to page 2 and moves the highlight to that button.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(text(cell(activity, 0), android.R.id.title).contains("膝关节"));
        assertEquals(R.drawable.rectangle_button_background_highlight, background(cardButton(activity, 2)));
        // a tap on the page beside the card closes it; one on the card does not
        View drawer = activity.findViewById(R.id.drawerLayout);
        // Touches go through the drawer layout, one pixel either side of the card's left edge:
        // inside keeps the card shown, outside hides it.
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, card.getLeft() + 1, 10, 0));
        assertEquals(View.VISIBLE, card.getVisibility());
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, card.getLeft() - 1, 10, 0));
        assertEquals(View.GONE, card.getVisibility());
        clickBar(activity, 4);
        // Next on the third and last question gives the last-question toast.
        assertEquals("已经是最后一题了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exerciseRecreatedByTheSystemShowsItsQuestion() {
        // Without question.start the chapter opens at its first question, as the title check after
        // recreation shows.
        Intent intent = subjectIntent(ExerciseActivity.class);
        intent.putExtra("chapter.id", 111L);
        intent.putExtra("chapter.name", "章节111");
        ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds it again from its saved state, as the system
        // does after a configuration change.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(cell(controller.get(), 0), android.R.id.title).contains("成人骨的数量是"));
    }

    @Test
    public void fillInChapterOpens() {
        // Chapter 212 opens on a question whose title contains 脉搏.
        ExerciseActivity activity = start(212, 0);
        assertTrue(text(cell(activity, 0), android.R.id.title).contains("脉搏"));
    }
}
