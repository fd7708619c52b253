package com.welvobex.app.zcksdq.chapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.welvobex.app.zcksdq.NavigationFragment;
import com.welvobex.app.zcksdq.NavigationSubjectActivity;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.QuestionExerciseAdapter;
import com.welvobex.app.zcksdq.adapter.QuestionFragmentAdapter;
import com.welvobex.app.zcksdq.db.SubjectDataBaseHelper;
import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.question.fragments.QuestionCardFragment;
import com.welvobex.app.zcksdq.question.fragments.QuestionFragment;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import java.util.List;

/**
 * 练习
 */
public class ExerciseActivity extends NavigationSubjectActivity implements
        QuestionFragment.OnStateBarListener,
        QuestionCardFragment.OnQuestionChangedListener {

    /**
     * Holds the answer card; its state listener repaints the card as an opening begins, so colours
     * match the latest answers.
     */
    private DrawerLayout _drawerLayout = null;

    private QuestionCardFragment _cardFragment = null;
    private ViewPager _viewPager = null;

    private SubjectDataBaseHelper _dbHelper = null;
    private List<Question> _questions = null;
    private String _chapterName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam);

        // Get Intent Datas
        Intent intent = this.getIntent();
        _chapterName = intent.getStringExtra("chapter.name");

        // Set Title
        NavigationFragment navigationFragment = getNavigationFragment();
        navigationFragment.setBackButtonName(null);
        navigationFragment.setOtherButtonName(null);
        navigationFragment.setNavigationTitle(_chapterName);
        // The card fragment is declared in the layout, so it exists right after setContentView and
        // must be fetched before the drawer listener can use it.
        _cardFragment = (QuestionCardFragment) getSupportFragmentManager().findFragmentById(R.id.questionCardFragment);

        // DrawerLayout: 答题卡在打开前刷新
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
                // Repaints only when the end drawer starts settling while it is not yet open,
                // which is when it is being opened, rather than on every slide event.
                if (!_drawerLayout.isDrawerOpen(Gravity.END)
                        && newState == DrawerLayout.STATE_SETTLING) {
                    _cardFragment.notifyDataSetChanged();
                }
            }
        });

        // 只有存在科目时，才加载题目
        SubjectItem subject = getSubject();
        if (subject != null) {
            // A static field, so the mode holds for every QuestionExerciseAdapter user until
            // another screen sets it; it is set before any page is built here.
            QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Exercise;

            // Load question
            _dbHelper = new SubjectDataBaseHelper(this, subject);
            // A passed SQL string takes precedence over the chapter id; with neither, the chapter
            // id falls back to 0.
            String sql = intent.getStringExtra("question.sql");
            if (sql != null) {
                _questions = _dbHelper.getSortQuestionsWithSQL(sql);
            } else {
                _questions = _dbHelper.getQuestionsWithChapterID(intent.getLongExtra("chapter.id", 0));
            }

            _viewPager = (ViewPager) findViewById(R.id.viewPager);
            _viewPager.setAdapter(new QuestionFragmentAdapter(getSupportFragmentManager(), _questions));
            // The start index arrives as a long and is narrowed to int; ViewPager clamps an index
            // beyond the page count to the last page.
            _viewPager.setCurrentItem((int) intent.getLongExtra("question.start", 0));
        }
        // Runs whether or not a subject was found.
        verifySubject();
    }

    /**
     * Called when a card cell is picked; there is only one group, so groupPosition is not used,
     * and the card repaints so the "current" style moves to the new cell.
     */
    @Override
    public void onQuestionChanged(int groupPosition, int childPosition) {
        // QuestionFragment
        _viewPager.setCurrentItem(childPosition, true);
        // QuestionCardFragment
        _cardFragment.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // All questions form one group; with no list loaded there are zero groups, so the card
        // asks for nothing else.
        return _questions == null ? 0 : 1;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // groupPosition is ignored because every question sits in the single group.
        return _questions.size();
    }

    @Override
    public Question getQuestion(int groupPosition, int childPosition) {
        return _questions.get(childPosition);
    }

    @Override
    public String getGroupTitle(int groupPosition) {
        return _chapterName;
    }

    @Override
    public int getBackgroundResource(int groupPosition, int childPosition) {
        // The style depends on both the answer state and whether this cell is the page on screen;
        // e.g. page 3 showing and question 3 answered wrong gives the wrong_current background.
        boolean current = childPosition == _viewPager.getCurrentItem();

        switch (getQuestion(groupPosition, childPosition).getHighlightType()) {
            case ChoosingRight:// 答题正确
                return current ? R.drawable.rectangle_button_background_right_current : R.drawable.rectangle_button_background_right;
            case ChoosingWrong:// 答题错误
                return current ? R.drawable.rectangle_button_background_wrong_current : R.drawable.rectangle_button_background_wrong;
            default:// 尚未作答
                return current ? R.drawable.rectangle_button_background_highlight : R.drawable.rectangle_button_background_default;
        }
    }

    @Override
    public void onPrev() {
        int position = _viewPager.getCurrentItem();
        // The first page is index 0, so going back from it shows a message instead of moving.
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
        // With 10 questions the last index is 9, so position 9 or beyond shows the message.
        if (position >= _viewPager.getAdapter().getCount() - 1) {
            Toast.makeText(this, "已经是最后一题了", Toast.LENGTH_LONG)
                    .show();
        } else {
            _viewPager.setCurrentItem(position + 1);
        }
    }

    @Override
    public void collectQuestion(Question question, boolean isCollection) {
        // Writes go straight to the subject database through the helper created in onCreate.
        if (isCollection) {
            _dbHelper.collectQuestion(question);
        } else {
            _dbHelper.disCollectQuestion(question);
        }
    }

    @Override
    public void noteQuestion(Question question, String note) {
        // The note is set on the shared question object first, so the page shows it even when it
        // is being deleted as empty.
        question.note = note;
        // 空笔记即删除笔记
        if (note == null || note.length() == 0) {
            _dbHelper.disNoteQuestion(question);
        } else {
            _dbHelper.noteQuestion(question);
        }
    }

    @Override
    public void changeCardState(boolean visible) {
        // Opens or closes the card drawer at the right edge on request from a question page.
        if (visible) {
            _drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            _drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
}
