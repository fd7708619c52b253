/*
 * Tests the home screen and the reader list under Robolectric against the sample subject. setUp
 * installs the subject's database, registers it and makes it current. Tests check the chapter
 * tree, the intent each mode button starts, switching subjects in the drawer and the path when no
 * subject is chosen. The reader's chapter, wrong and note modes are also tested; their swipe menus
 * change COLLECT_NOTE and EXAM_WRONG rows. sql seeds and checks the subject database directly. The
 * helpers open the two-level chapter list, fake swipes with raw touch events and check intent
 * extras.
 */
package com.welvobex.app.zcksdq.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.Const;
import com.welvobex.app.zcksdq.HTML;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.SampleSubject;
import com.welvobex.app.zcksdq.chapter.ExerciseActivity;
import com.welvobex.app.zcksdq.chapter.ReaderListActivity;
import com.welvobex.app.zcksdq.exam.ExamSettingActivity;
import com.welvobex.app.zcksdq.question.EReaderMode;
import com.welvobex.app.zcksdq.subject.SubjectSelectActivity;

import custom.widgets.swipelist.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Context _context;

    @Before
    public void setUp() throws Exception {
        _context = RuntimeEnvironment.getApplication();
        SampleSubject.install(_context);
        SampleSubject.register(_context, SampleSubject.ID, SampleSubject.TITLE, true);
        SampleSubject.makeCurrent(_context);
    }

    private static void idle() {
        // A 200 ms idle gives the main looper time for queued work and the layout passes that
        // follow clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** Runs sql on the sample subject's database; a SELECT returns its number. */
    private long sql(String sql) {
        // Opens the subject's file afresh on each call and closes it afterwards. Flags 0 is
        // OPEN_READWRITE, so statements can write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(_context.getDatabasePath(SampleSubject.ID + ".sqlite").getPath(), null, 0);
        long result = -1;
        // The prefix check is case sensitive, so a lowercase select would be executed as a
        // statement and return -1.
        if (sql.startsWith("SELECT")) {
            // longForQuery returns the first column of the first row.
            result = DatabaseUtils.longForQuery(db, sql, null);
        } else {
            db.execSQL(sql);
        }
        db.close();
        return result;
    }

    /** Expands part 1 and chapter 11 if closed; the nested list shows sections 111, 112 from row 1. */
    private static ExpandableListView open(HomeActivity home) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.chapterListView);
        // Clicking a group toggles it, so part 1 is clicked only while closed. Otherwise a second
        // call would collapse it.
        if (!list.isGroupExpanded(0)) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            idle();
        }
        // Child 1 of the outer list is the nested list that part 1 shows when open.
        ExpandableListView nested = (ExpandableListView) list.getChildAt(1);
        if (!nested.isGroupExpanded(0)) {
            nested.performItemClick(nested.getChildAt(0), 0, 0);
            idle();
        }
        return nested;
    }

    /** Picks a mode, taps section 111 and returns the intent started. */
    private static Intent choose(HomeActivity home, int modeButton) {
        click(home.findViewById(modeButton));
        ExpandableListView nested = open(home);
        // Row 1 of the nested list is section 111, clicked with position 1 and id 1.
        nested.performItemClick(nested.getChildAt(1), 1, 1);
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> screen, EReaderMode mode, long chapter, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(SampleSubject.ID, intent.getLongExtra(Const.SUBJECT_ID_KEY, 0));
        assertEquals(SampleSubject.TITLE, intent.getStringExtra(Const.SUBJECT_CONTENT_KEY));
        // The mode is read as a serializable extra. Exercise and exam screens get none, so the
        // expected mode is null for them.
        assertEquals(mode, intent.getSerializableExtra(Const.READER_MODE_KEY));
        // A chapter of 0 means the intent carries no chapter id.
        assertEquals(chapter, intent.getLongExtra(Const.CHAPTER_ID_KEY, 0));
    }

    private static ReaderListActivity reader(Intent intent) {
        ReaderListActivity reader = Robolectric.buildActivity(ReaderListActivity.class, intent).setup().get();
        idle();
        return reader;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, with meta state 0. After dispatch, the event is
        // recycled and the looper idled.
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Swipes the first row open and returns its menu view. */
    private static View swipe(SwipeMenuListView list) {
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Half the first row's bottom is its vertical middle, since its top is 0.
        float y = row.getBottom() / 2f;
        // Pressing 20 px from the right edge and moving 300 px left drags the row open to show its
        // menu.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y);
        touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 320, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 320, y);
        // Child 1 of a swiped row is the menu view, and child 0 is the content.
        return row.getChildAt(1);
    }

    /** Taps the open menu of the first row. */
    private static void tapMenu(SwipeMenuListView list) {
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Taps the horizontal middle of the menu: the list width minus half the menu's width.
        float x = list.getWidth() - row.getChildAt(1).getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, row.getBottom() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, row.getBottom() / 2f);
    }

    @Test
    public void homeShowsTheSubjectItsChaptersAndEveryWayIn() throws Exception {
        // A copy of the sample database becomes subject 1002, with part 1 renamed so that
        // switching subjects shows up in the chapter list.
        File second = _context.getDatabasePath("1002.sqlite");
        Files.copy(_context.getDatabasePath(SampleSubject.ID + ".sqlite").toPath(), second.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(second.getPath(), null, 0);
        db.execSQL("UPDATE TYKW_CHAPTER SET CHAPTER_NAME = '第一篇 另一科目' WHERE CHAPTER_ID = 1");
        db.close();
        SampleSubject.register(_context, 1002, "第二科目", true);

        HomeActivity home = home();
        View navigation = home.getNavigationFragment().getView();
        assertEquals(SampleSubject.TITLE, text(navigation, android.R.id.title));
        // HTML.currentSubject is static and follows the subject shown on the home screen.
        assertEquals(SampleSubject.ID, HTML.currentSubject.id);
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.chapterListView);
        ExpandableListView nested = open(home);
        assertEquals("第一篇 基础知识", text(list.getChildAt(0), android.R.id.title));
        assertEquals("第一章 人体解剖", text(nested.getChildAt(0), android.R.id.title));
        assertEquals("第一节 运动系统", text(nested.getChildAt(1), android.R.id.title));
        // The count column shows 3 for section 111 and 2 for the next row.
        assertEquals("3", text(nested.getChildAt(1), android.R.id.text1));
        assertEquals("2", text(nested.getChildAt(2), android.R.id.text1));
        // Outer child 2 is part 2's row, because child 1 is part 1's open nested list.
        assertEquals("第二篇 专业实践", text(list.getChildAt(2), android.R.id.title));

        Intent intent = choose(home, R.id.exerciseButton);
        // The exercise screen gets no reader mode. It does get the section, its parent chapter 11
        // and the section name.
        assertStarts(ExerciseActivity.class, null, 111, intent);
        assertEquals(11, intent.getLongExtra(Const.CHAPTER_PID_KEY, 0));
        assertEquals("第一节 运动系统", intent.getStringExtra(Const.CHAPTER_NAME_KEY));
        assertStarts(ReaderListActivity.class, EReaderMode.Chapter, 111, choose(home, R.id.readerButton));
        assertStarts(ReaderListActivity.class, EReaderMode.Wrong, 111, choose(home, R.id.wrongButton));
        click(home.findViewById(R.id.noteButton));
        // The note button starts the reader at once, without a chapter.
        assertStarts(ReaderListActivity.class, EReaderMode.Note, 0, shadowOf(home).getNextStartedActivity());
        click(home.findViewById(R.id.examButton));
        assertStarts(ExamSettingActivity.class, null, 0, shadowOf(home).getNextStartedActivity());

        // Button 1 of the navigation bar opens the subject drawer.
        click(navigation.findViewById(android.R.id.button1));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerLayout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView subjects = (ListView) home.findViewById(R.id.drawerListView);
        assertEquals(SampleSubject.TITLE, text(subjects.getChildAt(0), android.R.id.text1));
        assertEquals("第二科目", text(subjects.getChildAt(1), android.R.id.text1));
        // Choosing 1002 closes the drawer and changes the title. It reloads the chapters from that
        // database and saves 1002 as the current subject.
        subjects.performItemClick(subjects.getChildAt(1), 1, 1002);
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("第二科目", text(navigation, android.R.id.title));
        assertEquals("第一篇 另一科目", text(list.getChildAt(0), android.R.id.title));
        assertEquals(1002, _context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getLong(Const.SUBJECT_ID_KEY, 0));
    }

    @Test
    public void withoutASubjectHomeLeadsToTheSubjectList() {
        // Clearing the preference leaves no current subject.
        _context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).edit().clear().commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View bar = ((Fragment) home.getNotificationFragment()).getView();
        assertTrue(bar.findViewById(android.R.id.title).isShown());
        assertEquals("尚未选择科目", text(bar, android.R.id.title));
        // The bar's button leads to the subject list.
        click(bar.findViewById(android.R.id.closeButton));
        assertEquals(SubjectSelectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // back without a choice the bar offers it again; then the subject list makes one current
        controller.pause().resume();
        // Resuming with no subject chosen keeps the bar's button on screen.
        assertTrue(bar.findViewById(android.R.id.closeButton).isShown());
        SampleSubject.makeCurrent(_context);
        // Once a subject is current, resuming loads it, hides the bar and fills the chapter tree.
        controller.pause().resume();
        idle();
        assertEquals(SampleSubject.TITLE, text(home.getNavigationFragment().getView(), android.R.id.title));
        assertFalse(bar.isShown());
        assertEquals("第一节 运动系统", text(open(home).getChildAt(1), android.R.id.title));
    }

    @Test
    public void readerChapterModeCollectsAndStartsExercise() {
        HomeActivity home = home();
        // Seeds a note row for exercise 2 in section 111. Its text shows in that question's note
        // line.
        sql("INSERT INTO COLLECT_NOTE VALUES(2, 111, '记住下肢骨', 2, 3, 0)");
        ReaderListActivity reader = reader(choose(home, R.id.readerButton));
        SwipeMenuListView list = (SwipeMenuListView) reader.findViewById(android.R.id.list);
        // Section 111 shows three questions in reader chapter mode.
        assertEquals(3, list.getAdapter().getCount());
        // Child 0 of a row holds the content. The answer line lists each correct option with its
        // text.
        View second = ((ViewGroup) list.getChildAt(1)).getChildAt(0);
        assertEquals("答案 : A : 肱骨 C : 桡骨", text(second, android.R.id.text1));
        assertEquals("解析 : 股骨和胫骨属于下肢骨。", text(second, android.R.id.text2));
        assertEquals("笔记 : 记住下肢骨", text(second, android.R.id.message));

        // An unselected menu means question 1 is not collected yet.
        assertFalse(swipe(list).isSelected());
        // Tapping collects it, shows a toast and stores the row with COLLECT_TYPE 2.
        tapMenu(list);
        assertEquals("\u6536\u85cf\u9898\u76ee\u6210\u529f", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sql("SELECT COLLECT_TYPE FROM COLLECT_NOTE WHERE EXERCISES_ID = 1"));
        assertTrue(swipe(list).isSelected());
        // Tapping the now selected menu again deletes the row entirely rather than changing its
        // type.
        tapMenu(list);
        assertEquals("\u53d6\u6d88\u9898\u76ee\u6536\u85cf", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sql("SELECT COUNT(*) FROM COLLECT_NOTE WHERE EXERCISES_ID = 1"));

        // Button 1 starts an exercise over the listed questions, passing SQL that selects them by
        // TOP_ID.
        click(reader.getNavigationFragment().getView().findViewById(android.R.id.button1));
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertStarts(ExerciseActivity.class, null, 111, intent);
        assertEquals("SELECT * FROM TYKW_EXERCISES WHERE TOP_ID in(1, 2, 3)", intent.getStringExtra(Const.QUESTION_SQL_KEY));
    }

    @Test
    public void readerWrongModeDeletesAndHomeShowsTheCountLeft() {
        HomeActivity home = home();
        // Two wrong-book rows in section 111. Home shows the count 2 once the section is open.
        sql("INSERT INTO EXAM_WRONG VALUES(1, 111, 1, 1, 0)");
        sql("INSERT INTO EXAM_WRONG VALUES(2, 111, 2, 2, 0)");
        ReaderListActivity reader = reader(choose(home, R.id.wrongButton));
        assertEquals("2", text(open(home).getChildAt(1), android.R.id.text1));
        SwipeMenuListView list = (SwipeMenuListView) reader.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Swiping and tapping the first row's menu deletes it from both the list and the table.
        swipe(list);
        tapMenu(list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, sql("SELECT COUNT(*) FROM EXAM_WRONG"));

        // Back sets the CHAPTER_COUNT_CHANGE result. Passing it to home refreshes the section's
        // count from 2 to 1.
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ReaderListActivity.CHAPTER_COUNT_CHANGE, shadowOf(reader).getResultCode());
        shadowOf(home).receiveResult(reader.getIntent(), shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        idle();
        assertEquals("1", text(open(home).getChildAt(1), android.R.id.text1));
    }

    @Test
    public void readerNoteModeRemovesAndOffersPractice() {
        HomeActivity home = home();
        sql("INSERT INTO COLLECT_NOTE VALUES(1, 111, NULL, 1, 2, 0)");
        // Choosing reader mode first lets the end of the test show that the result switches home
        // to exercise mode.
        click(home.findViewById(R.id.readerButton));
        click(home.findViewById(R.id.noteButton));
        ReaderListActivity reader = reader(shadowOf(home).getNextStartedActivity());
        SwipeMenuListView list = (SwipeMenuListView) reader.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        swipe(list);
        tapMenu(list);
        // Removing the only note empties both the list and COLLECT_NOTE.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, sql("SELECT COUNT(*) FROM COLLECT_NOTE"));

        click(home.findViewById(R.id.noteButton));
        Intent intent = shadowOf(home).getNextStartedActivity();
        reader = reader(intent);
        // With no notes left, the reader's notification bar offers a button.
        View button = ((Fragment) reader.getNotificationFragment()).getView().findViewById(android.R.id.closeButton);
        assertTrue(button.isShown());
        click(button);
        // That button sets result code 10005.
        assertEquals(10005, shadowOf(reader).getResultCode());
        shadowOf(home).receiveResult(intent, 10005, null);
        ExpandableListView nested = open(home);
        // After receiving 10005, tapping section 111 starts the exercise screen instead of the
        // reader.
        nested.performItemClick(nested.getChildAt(1), 1, 1);
        assertEquals(ExerciseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
