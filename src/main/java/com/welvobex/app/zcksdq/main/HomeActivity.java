/*
 * Runs the home screen: it reads the current subject from SharedPreferences, shows its chapter
 * tree in the chosen mode, or shows a message with a button to pick a subject. The subject is
 * written by changeSubject here and by SubjectSelectActivity, kept in _subject and
 * HTML.currentSubject, and copied into every outgoing intent by putSubject. The mode buttons
 * reload the chapter counts, a chosen chapter opens the exercise or reader list screen, and
 * results from those screens update one chapter's count.
 */
package com.welvobex.app.zcksdq.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.welvobex.app.zcksdq.Const;
import com.welvobex.app.zcksdq.HTML;
import com.welvobex.app.zcksdq.NavigationActivity;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.ChapterListAdapter;
import com.welvobex.app.zcksdq.adapter.ChapterListAdapter.Chapter;
import com.welvobex.app.zcksdq.chapter.ExerciseActivity;
import com.welvobex.app.zcksdq.chapter.ReaderListActivity;
import com.welvobex.app.zcksdq.db.SubjectDataBaseHelper;
import com.welvobex.app.zcksdq.exam.ExamSettingActivity;
import com.welvobex.app.zcksdq.question.EChapterMode;
import com.welvobex.app.zcksdq.question.EReaderMode;
import com.welvobex.app.zcksdq.subject.SubjectSelectActivity;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import custom.db.ResultSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: the current subject, its chapter tree, the subject drawer and the way into every screen.
 */
public class HomeActivity extends NavigationActivity implements ChapterListAdapter.OnChapterSelectedListener {

    private DrawerLayout _drawerLayout;
    private ExpandableListView _chapterListView;
    private ChapterListAdapter _adapter;
    private SubjectItem _subject;
    /**
     * Kept across subject changes, so a new subject opens in the last chosen mode.
     */
    private EChapterMode _mode = EChapterMode.Exercise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        _drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        _chapterListView = (ExpandableListView) findViewById(R.id.chapterListView);
        getNavigationFragment().setOtherButtonName("科目");

        bindMode(R.id.exerciseButton, EChapterMode.Exercise);
        bindMode(R.id.readerButton, EChapterMode.Reader);
        bindMode(R.id.wrongButton, EChapterMode.Wrong);
        findViewById(R.id.examButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(putSubject(new Intent(HomeActivity.this, ExamSettingActivity.class)));
            }
        });
        findViewById(R.id.noteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = putSubject(new Intent(HomeActivity.this, ReaderListActivity.class));
                intent.putExtra(Const.READER_MODE_KEY, EReaderMode.Note);
                startActivityForResult(intent, 0);
            }
        });

        // A stored subject is shown at once; with none, showSubject shows the prompt.
        showSubject(currentSubject());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 科目列表 writes the current subject and comes back here; until one is ready the bar offers it again
        SubjectItem subject = currentSubject();
        // Redraws when nothing was ready before or the stored subject id differs from the one
        // shown.
        if (findViewById(R.id.homeContent).getVisibility() != View.VISIBLE || subject.id != _subject.id) {
            showSubject(subject);
        }
    }

    private SubjectItem currentSubject() {
        SharedPreferences cs = getSharedPreferences(Const.CURRENT_SUBJECT, Context.MODE_PRIVATE);
        // An id of 0 means no subject is stored.
        long id = cs.getLong(Const.SUBJECT_ID_KEY, 0);
        if (id == 0) {
            return null;
        }
        SubjectItem subject = new SubjectItem(id, cs.getString(Const.SUBJECT_CONTENT_KEY, null));
        // The parent defaults to -1 when no parent was stored.
        subject.parent = cs.getLong(Const.SUBJECT_PARENT_KEY, -1);
        return subject;
    }

    public void changeSubject(SubjectItem item) {
        SharedPreferences.Editor edit = getSharedPreferences(Const.CURRENT_SUBJECT, Context.MODE_PRIVATE).edit();
        // Writes the same three keys SubjectSelectActivity writes, so both paths leave the same
        // stored state.
        edit.putLong(Const.SUBJECT_ID_KEY, item.id);
        edit.putString(Const.SUBJECT_CONTENT_KEY, item.content);
        edit.putLong(Const.SUBJECT_PARENT_KEY, item.parent);
        edit.commit();
        // The subject list lives in the start drawer, which is closed before the new subject is
        // shown.
        _drawerLayout.closeDrawer(Gravity.START);
        showSubject(item);
    }

    private void showSubject(SubjectItem subject) {
        _subject = subject;
        // Also published in a static field for other code to read.
        HTML.currentSubject = subject;
        getNavigationFragment().setNavigationTitle(subject == null ? getString(R.string.app_name) : subject.content);
        // A subject counts as ready only once its database file exists; id 12 needs 12.sqlite.
        boolean ready = subject != null && getDatabasePath(subject.id + ".sqlite").exists();
        findViewById(R.id.homeContent).setVisibility(ready ? View.VISIBLE : View.GONE);
        if (ready) {
            // Clears any earlier prompt before the chapter tree loads.
            getNotificationFragment().showMessage(null);
            setMode(_mode);
        } else {
            // The button opens the subject list; onResume picks up the choice on return.
            getNotificationFragment().showMessage(subject == null ? "尚未选择科目" : "科目数据尚未下载", "选择科目", new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(HomeActivity.this, SubjectSelectActivity.class));
                }
            });
        }
    }

    private void bindMode(int id, final EChapterMode mode) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only changes the mode; the subject stays the same.
                setMode(mode);
            }
        });
    }

    /**
     * Marks the mode's button and reloads the chapter tree; a chapter's count is its number of
     * questions, or of wrong questions in Wrong mode.
     */
    private void setMode(EChapterMode mode) {
        // Stored first so chapter selection and later subject changes use the new mode.
        _mode = mode;
        findViewById(R.id.exerciseButton).setSelected(mode == EChapterMode.Exercise);
        findViewById(R.id.readerButton).setSelected(mode == EChapterMode.Reader);
        findViewById(R.id.wrongButton).setSelected(mode == EChapterMode.Wrong);

        // A correlated subquery counts per chapter: wrong-question rows in Wrong mode, otherwise
        // exercises whose EXERCISES_PID is -1.
        String count = mode == EChapterMode.Wrong
                ? "SELECT COUNT(*) FROM " + SubjectDataBaseHelper.EXAM_WRONG_TABLE + " w WHERE w.CHAPTER_ID = c.CHAPTER_ID"
                : "SELECT COUNT(*) FROM " + SubjectDataBaseHelper.TYKW_EXERCISES + " e WHERE e.CHAPTER_ID = c.CHAPTER_ID AND e.EXERCISES_PID = -1";
        List<Chapter> chapters = new ArrayList<Chapter>();
        SQLiteDatabase db = new SubjectDataBaseHelper(this, _subject).getReadableDatabase();
        // Chapters come in CHAPTER_NO order, each with its count in QUESTION_COUNT.
        ResultSet rs = new ResultSet(db.rawQuery("SELECT c.*, (" + count + ") AS QUESTION_COUNT FROM "
                + SubjectDataBaseHelper.TYKW_CHAPTER + " c ORDER BY CHAPTER_NO", null));
        while (rs.next()) {
            Chapter chapter = new Chapter();
            chapter.CHAPTER_ID = rs.getLong("CHAPTER_ID");
            chapter.CHAPTER_PID = rs.getLong("CHAPTER_PID");
            chapter.CHAPTER_NAME = rs.getString("CHAPTER_NAME");
            chapter.count = rs.getInt("QUESTION_COUNT");
            chapters.add(chapter);
        }
        rs.close();
        db.close();
        // A new adapter replaces the whole tree on every mode change.
        _adapter = new ChapterListAdapter(this, chapters);
        _adapter.setOnChapterSelectedListener(this);
        _chapterListView.setAdapter(_adapter);
    }

    private Intent putSubject(Intent intent) {
        // The subject's fields travel as extras, including its infos list.
        intent.putExtra(Const.SUBJECT_ID_KEY, _subject.id);
        intent.putExtra(Const.SUBJECT_CONTENT_KEY, _subject.content);
        intent.putExtra(Const.SUBJECT_PARENT_KEY, _subject.parent);
        intent.putParcelableArrayListExtra(Const.SUBJECT_REGISTER_KEY, _subject.infos);
        return intent;
    }

    @Override
    public boolean onChapterSelected(Chapter chapter) {
        // Exercise mode opens ExerciseActivity; Reader and Wrong modes open ReaderListActivity.
        Intent intent = putSubject(new Intent(this, _mode == EChapterMode.Exercise ? ExerciseActivity.class : ReaderListActivity.class));
        intent.putExtra(Const.CHAPTER_ID_KEY, chapter.CHAPTER_ID);
        intent.putExtra(Const.CHAPTER_PID_KEY, chapter.CHAPTER_PID);
        intent.putExtra(Const.CHAPTER_NAME_KEY, chapter.CHAPTER_NAME);
        if (_mode != EChapterMode.Exercise) {
            // The reader list is told whether to show wrong questions or the chapter's questions.
            intent.putExtra(Const.READER_MODE_KEY, _mode == EChapterMode.Wrong ? EReaderMode.Wrong : EReaderMode.Chapter);
        }
        startActivityForResult(intent, 0);
        return true;
    }

    @Override
    public void onNavigationButtonClick(Button button) {
        // The navigation button opens the subject drawer on the start side.
        _drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chapter with the returned id gets its new count, then the tree redraws.
        if (resultCode == ReaderListActivity.CHAPTER_COUNT_CHANGE) {
            long id = data.getLongExtra(Const.CHAPTER_ID_KEY, 0);
            for (Chapter chapter : _adapter.getChapters()) {
                if (chapter.CHAPTER_ID == id) {
                    chapter.count = data.getIntExtra(Const.CHAPTER_COUNT_KEY, 0);
                }
            }
            _adapter.notifyDataSetChanged();
        } else if (resultCode == 10005) {
            // 收藏与笔记为空时"前往练习"
            setMode(EChapterMode.Exercise);
        }
    }
}
