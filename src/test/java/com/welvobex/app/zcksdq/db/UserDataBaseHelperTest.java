/*
 * Tests the user and subject database helpers and the models they fill, under Robolectric. Subject
 * trees are written with updateSubjects, read back with getAllSubjects and moved in place.
 * Registrations are attached to subject items, FTP file rows are read and cleared per subject, and
 * the static SubjectContent level lists are filled and emptied. Further tests check the register
 * screen's download rows and convert an alternative-question source table into exercises. The
 * private builders at the end create categories, items, registrations and download entries. find
 * walks a returned tree depth first, so tests can reach nodes without knowing their place.
 */
package com.welvobex.app.zcksdq.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.Const;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.SampleSubject;
import com.welvobex.app.zcksdq.question.AlternativeQuestion;
import com.welvobex.app.zcksdq.question.EQuestionType;
import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.question.RootQuestion;
import com.welvobex.app.zcksdq.subject.RegisterActivity;
import com.welvobex.app.zcksdq.subject.RegisterFragment;
import com.welvobex.app.zcksdq.subject.model.DownloadFile;
import com.welvobex.app.zcksdq.subject.model.ESubjectUpdateState;
import com.welvobex.app.zcksdq.subject.model.RegisterInfo;
import com.welvobex.app.zcksdq.subject.model.SubjectCategory;
import com.welvobex.app.zcksdq.subject.model.SubjectContent;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataBaseHelperTest {
    /**
     * One day in milliseconds. Registration valid and expiry times are placed this many days
     * before or after the current time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The Robolectric application context. Helper databases live under its database path, and the
     * registration test also creates a file there directly.
     */
    private final Context _context = RuntimeEnvironment.getApplication();

    @Test
    public void updateSubjectsMovesACategoryInTheTreeAndTheTable() {
        UserDataBaseHelper helper = new UserDataBaseHelper(_context);
        ArrayList<SubjectCategory> rows = new ArrayList<SubjectCategory>();
        rows.add(category(1, "医学", -1));
        rows.add(category(2, "护理", -1));
        rows.add(category(11, "临床", 1));
        rows.add(item(1001, 11));
        // The empty list is the existing in-memory tree, so these four rows are written with
        // nothing yet loaded. The tree read back puts 11 under 1 because its parent id is 1.
        helper.updateSubjects(rows, new ArrayList<SubjectCategory>());

        ArrayList<SubjectCategory> tree = UserDataBaseHelper.getAllSubjects(helper.getReadableDatabase());
        SubjectCategory first = find(tree, 1), second = find(tree, 2), moved = find(tree, 11);
        assertSame(first, moved.getParent());

        // 11 goes under 2, then the root 2 under 1
        ArrayList<SubjectCategory> update = new ArrayList<SubjectCategory>();
        // The same id 11 is sent with a new title and parent 2, together with the live tree. The
        // assertions use the objects found before the update, so updateSubjects must relink
        // existing nodes in place rather than build new ones.
        update.add(category(11, "内科", 2));
        helper.updateSubjects(update, tree);
        assertEquals(0, first.childs.size());
        assertSame(moved, second.childs.get(0));
        assertSame(second, moved.getParent());
        // The one-row list is reused: category 2 now gets parent 1. It leaves the root list, so
        // the tree drops from two roots to one.
        update.set(0, category(2, "护理", 1));
        helper.updateSubjects(update, tree);
        assertEquals(1, tree.size());
        assertSame(second, first.childs.get(0));

        // A fresh read from the database shows the moves were stored: the path is 1 to 2 to 11.
        // Item 1001 still hangs under 11 because only categories were sent in the updates.
        ArrayList<SubjectCategory> stored = UserDataBaseHelper.getAllSubjects(helper.getReadableDatabase());
        assertEquals(1, stored.size());
        SubjectCategory storedMoved = stored.get(0).childs.get(0).childs.get(0);
        assertEquals("内科", storedMoved.content);
        assertEquals(1001, storedMoved.childs.get(0).id);
    }

    @Test
    public void registrationsAttachToItemsAndTellValidityAndExpiry() throws Exception {
        UserDataBaseHelper helper = new UserDataBaseHelper(_context);
        ArrayList<SubjectCategory> rows = new ArrayList<SubjectCategory>();
        rows.add(category(1, "医学", -1));
        // Four items, 1001 to 1004, all sit directly under category 1.
        for (long id = 1001; id <= 1004; id++) rows.add(item(id, 1));
        helper.updateSubjects(rows, new ArrayList<SubjectCategory>());
        long now = System.currentTimeMillis();
        // A single registration with id 0 for item 1001, valid from yesterday until 30 days from
        // now.
        helper.insertRegisterInfo(register(0, 1001, now - DAY, now + 30 * DAY));
        ArrayList<RegisterInfo> infos = new ArrayList<RegisterInfo>();
        // Registration 7 for 1001 expired long ago, and registration 8 for 1002 expired yesterday.
        infos.add(register(7, 1001, now - 400 * DAY, now - 300 * DAY));
        infos.add(register(8, 1002, now - 400 * DAY, now - DAY));
        infos.add(register(0, 1003, now - DAY, now + DAY)); // no id: skipped
        helper.insertRegisterInfos(infos);
        infos.clear();
        // Id 7 is sent again with expiry 90 days out. Item 1001 then holds two registrations: the
        // one from the single insert and the replaced row 7.
        infos.add(register(7, 1001, now - 400 * DAY, now + 90 * DAY)); // replaces row 7
        helper.insertRegisterInfos(infos);
        // An empty database file for item 1003. That item has no stored registration, yet the
        // lookup below still reports it.
        _context.getDatabasePath("1003.sqlite").createNewFile();

        ArrayList<SubjectCategory> tree = UserDataBaseHelper.getAllSubjects(helper.getReadableDatabase());
        SubjectItem valid = (SubjectItem) find(tree, 1001), expired = (SubjectItem) find(tree, 1002), none = (SubjectItem) find(tree, 1003);
        assertEquals(2, valid.infos.size());
        assertTrue(valid.isValid());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // getExpireString formats as yyyy-MM-dd. Of 1001's two registrations it shows the 90-day
        // expiry, not the 30-day one, and isValid is true.
        assertEquals(day.format(new Date(now + 90 * DAY)), valid.getExpireString());
        assertFalse(expired.isValid());
        // An item whose only registration has passed is not valid, but still reports that past
        // expiry day.
        assertEquals(day.format(new Date(now - DAY)), expired.getExpireString());
        assertFalse(none.isValid());
        // With no registrations the item is invalid and shows a fixed text instead of a date.
        assertEquals("未知", none.getExpireString());

        ArrayList<SubjectItem> finds = new ArrayList<SubjectItem>();
        // getHasSubjectsFromCategory collects items from the tree into finds. Three are expected,
        // with 1003 last.
        UserDataBaseHelper.getHasSubjectsFromCategory(_context, tree, finds);
        assertEquals(3, finds.size());
        assertEquals(1003, finds.get(2).id);
    }

    @Test
    public void ftpFilesAreReadAndClearedPerSubject() {
        UserDataBaseHelper helper = new UserDataBaseHelper(_context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows go straight into subject_file with raw SQL. Subject 1001 gets one 2048-byte file
        // created at 86400000 ms, which is one day after the epoch.
        String insert = "INSERT INTO subject_file(subject_id, type, size, user, name, link, team, create_time) VALUES";
        db.execSQL(insert + "(1001, 0, 2048, 'ftp', 'tydata.db', NULL, 'g', 86400000)");
        db.execSQL(insert + "(1002, 0, 10, 'ftp', 'other.zip', NULL, 'g', 0)");
        db.close();

        // getFTPFiles takes the subject id as a string. It maps name, size and create_time into an
        // FTPFile, and create_time becomes the timestamp in milliseconds.
        FTPFile[] files = helper.getFTPFiles("1001");
        assertEquals(1, files.length);
        assertEquals("tydata.db", files[0].getName());
        assertEquals(2048, files[0].getSize());
        assertEquals(86400000L, files[0].getTimestamp().getTimeInMillis());

        // clearSubjectFiles takes a numeric id and removes only that subject's rows, so 1002 keeps
        // its one file.
        helper.clearSubjectFiles(1001);
        assertEquals(0, helper.getFTPFiles("1001").length);
        assertEquals(1, helper.getFTPFiles("1002").length);
        // A null id gives an empty array rather than an exception.
        assertEquals(0, helper.getFTPFiles(null).length);
    }

    @Test
    public void subjectContentPlacesItemsByLevel() {
        // ITEMS and ITEM_MAP are static and outlive each test, so they are cleared both before and
        // after use.
        SubjectContent.clearItems();
        SubjectContent.addItem(category(1, "医学", -1));
        SubjectContent.addItem(category(11, "临床", 1));
        // Category 99 names parent 98, which is never added.
        SubjectContent.addItem(category(99, "孤儿", 98));
        SubjectItem item = item(1001, 11);
        SubjectContent.addItem(item);

        // ITEMS is indexed by level: root 1 is at level 1, its child 11 at level 2 and item 1001
        // at level 3. ITEM_MAP holds those three, and orphan 99 is not among them.
        assertEquals(1, SubjectContent.ITEMS.get(1).get(0).id);
        assertEquals(11, SubjectContent.ITEMS.get(2).get(0).id);
        assertSame(item, SubjectContent.ITEMS.get(3).get(0));
        assertEquals(3, SubjectContent.ITEM_MAP.size());

        // removeLevel(3) empties the level-3 list and also drops those entries from the map, whose
        // keys are ids as strings.
        SubjectContent.removeLevel(3);
        assertEquals(0, SubjectContent.ITEMS.get(3).size());
        assertFalse(SubjectContent.ITEM_MAP.containsKey("1001"));
        SubjectContent.clearItems();
    }

    @Test
    public void registerFragmentListsDownloadFiles() {
        // These extras carry the subject id, title and register state for RegisterActivity to
        // read.
        Intent intent = new Intent(_context, RegisterActivity.class);
        intent.putExtra(Const.SUBJECT_ID_KEY, SampleSubject.ID);
        intent.putExtra(Const.SUBJECT_CONTENT_KEY, SampleSubject.TITLE);
        intent.putExtra(Const.SUBJECT_STATE_KEY, ESubjectUpdateState.REGISTER_STATE);
        // setup() takes the activity through create, start and resume. The fragment is then found
        // by its container id.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        RegisterFragment fragment = (RegisterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.registerFragment);

        // Each DownloadFile pairs a remote path, an FTPFile carrying only a name, a local file, a
        // state and a progress. toMap turns it into one row of the fragment's data.
        fragment.data.add(download("/1001", "tydata.db", DownloadFile.State.WAITING, 0).toMap());
        fragment.data.add(download("/1001/res", "images.zip", DownloadFile.State.DOWNLOAD, 45).toMap());
        fragment.data.add(download("/1001", "readme.txt", DownloadFile.State.COMPLETE, 100).toMap());
        fragment.data.add(download("/1001", "notes", DownloadFile.State.ERROR, 0).toMap());
        fragment.notifyDataSetChanged();
        // Idling delivers the data change. The explicit 480 by 1600 measure and layout then make
        // the list create a child view for each of the four rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        // Each entry is text1, a space, then text2. tydata.db is shown with a display title
        // instead of its name, and the file under /1001/res with a resource label plus its path. A
        // percentage appears only while downloading; the other rows show their state.
        String[] rows = {"练习题库 等待中", "资源文件[/1001/res] 45%", "readme.txt 已完成", "notes 失败"};
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i], ((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
    }

    @Test
    public void moveAlternativeToExercisesLoadsBackAsAlternativeQuestions() throws Exception {
        // install sets up the sample subject's database. The helper then opens it for that
        // subject's id and title.
        SampleSubject.install(_context);
        SubjectDataBaseHelper helper = new SubjectDataBaseHelper(_context, new SubjectItem(SampleSubject.ID, SampleSubject.TITLE));
        SQLiteDatabase db = helper.getWritableDatabase();
        String insert = "INSERT INTO SOURCE_ALTERNATIVE VALUES";
        // A source table for alternative questions. UPPER_LEVEL_ID -1 marks a top row, and TREE_ID
        // 113 is the chapter they land in.
        db.execSQL("CREATE TABLE SOURCE_ALTERNATIVE(LEVEL_ID INTEGER, UPPER_LEVEL_ID INTEGER, TREE_ID INTEGER, CONFIG_ID INTEGER, LEVEL_CODE INTEGER, LEVEL_VALUE TEXT, EXPLAIN_VALUE TEXT, ANSWER_COUNT INTEGER, ANSWER TEXT)");
        // Row 100 is a stem whose five options A to E are separated by <br/>. Rows 101 and 102 are
        // its sub-questions, with answers a and e.
        db.execSQL(insert + "(100, -1, 113, 5, 1, 'A.甲<br/>B.乙<br/>C.丙<br/>D.丁<br/>E.戊', '略', 5, '')");
        db.execSQL(insert + "(101, 100, 113, 5, 2, '一', '甲', 0, 'a')");
        db.execSQL(insert + "(102, 100, 113, 5, 3, '二', '戊', 0, 'e')");
        // Row 103 stands alone, with three numbered options and answer 2.
        db.execSQL(insert + "(103, -1, 113, 5, 4, '1.甲 2.乙 3.丙', '乙', 3, '2')");
        // moveAlternativeToExercises copies the source rows into the subject's exercise data as
        // the Alternative type.
        helper.moveAlternativeToExercises(db, EQuestionType.Alternative, "SOURCE_ALTERNATIVE");
        db.close();

        // Chapter 113 loads as two questions: a root holding sub-questions 101 and 102, then the
        // standalone 103.
        List<Question> questions = helper.getQuestionsWithChapterID(113);
        assertEquals(2, questions.size());
        RootQuestion root = (RootQuestion) questions.get(0);
        AlternativeQuestion first = (AlternativeQuestion) root.questions.get(0);
        AlternativeQuestion second = (AlternativeQuestion) root.questions.get(1);
        assertEquals(5, first.getAnswerCount());
        // A correct answer is stored as one bit per option position. Answer a is the first option,
        // so its value is 1. Answer e is the fifth, so its value is 2 to the 4th, which is 16.
        assertEquals(1, first.getCorrectAnswerValue());
        assertEquals(16, second.getCorrectAnswerValue());
        // A stem with shared options gets the fixed description title shown here.
        assertEquals("B型题", root.descriptionTitle);

        AlternativeQuestion alone = (AlternativeQuestion) questions.get(1);
        assertEquals(3, alone.getAnswerCount());
        // Numbered options give answer codes from the numbers, so index 0 has code 1.
        assertEquals("1", alone.getAnswerCode(0));
        // Selecting index 1 picks option 2, which matches the stored answer, so isChoosingRight is
        // true.
        alone.setSelected(1);
        assertTrue(alone.isChoosingRight());
    }

    /**
     * Builds a category under a parent id. These tests use -1 for a root.
     */
    private static SubjectCategory category(long id, String title, long parent) {
        SubjectCategory category = new SubjectCategory(id, title);
        category.parent = parent;
        return category;
    }

    /**
     * Builds a subject item titled with a fixed prefix plus its id, under the given parent.
     */
    private static SubjectItem item(long id, long parent) {
        SubjectItem item = new SubjectItem(id, "科目" + id);
        item.parent = parent;
        return item;
    }

    /**
     * Builds a registration for a subject. Create time and valid time both take the valid
     * argument, and id 0 stands for a registration without an id.
     */
    private static RegisterInfo register(long id, long subjectId, long valid, long expire) {
        RegisterInfo info = new RegisterInfo();
        info.id = id;
        info.subjectID = subjectId;
        info.imei = "000000000000000";
        info.card = "CARD" + id;
        info.createTime = new Date(valid);
        info.validTime = new Date(valid);
        info.expireTime = new Date(expire);
        return info;
    }

    /**
     * Wraps an FTPFile that has only a name into a DownloadFile with the given state and progress.
     */
    private static DownloadFile download(String path, String name, DownloadFile.State state, long progress) {
        FTPFile file = new FTPFile();
        file.setName(name);
        DownloadFile download = new DownloadFile(path, file, new File(name));
        download.state = state;
        download.progress = progress;
        return download;
    }

    /**
     * Depth-first search through categories and their childs. Leaves may have null childs, and the
     * result is null when no node has the id.
     */
    private static SubjectCategory find(List<SubjectCategory> tree, long id) {
        for (SubjectCategory category : tree) {
            if (category.id == id) return category;
            if (category.childs != null) {
                SubjectCategory found = find(category.childs, id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
