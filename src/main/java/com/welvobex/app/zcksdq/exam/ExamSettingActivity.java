/*
 * Hosts the exam setup screens: onCreate reads exam types, child subjects, exam configuration rows
 * and history from the subject database, and the getters expose them to the fragments in
 * examContainer. Only one fragment sits in the container at a time, and the listener callbacks
 * swap between the information and settings fragments. Starting an exam passes the current
 * ExamFragment selection and the chosen paper to ExamActivity; on return the history is read again
 * and the information fragment refreshed.
 */
package com.welvobex.app.zcksdq.exam;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvobex.app.zcksdq.NavigationFragment;
import com.welvobex.app.zcksdq.NavigationSubjectActivity;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.QuestionExerciseAdapter;
import com.welvobex.app.zcksdq.db.SubjectDataBaseHelper;
import com.welvobex.app.zcksdq.exam.model.ExamData;
import com.welvobex.app.zcksdq.exam.model.ExamHistoryData;

import custom.db.ResultSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试设置：考试类型、考试范围、试卷与历史成绩，由此开始考试
 */
public class ExamSettingActivity extends NavigationSubjectActivity implements OnExamListener {

    /**
     * LinkedHashMap keeps rows in query order, so the spinner lists types in table order.
     */
    private Map<Integer, String> _examTypes = new LinkedHashMap<>();
    /**
     * Keyed by each child subject's bit value, in table order.
     */
    private Map<Long, String> _childSubjects = new LinkedHashMap<>();
    private List<ExamData> _examDatas = new ArrayList<>();
    private List<ExamHistoryData> _historyDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_setting);

        NavigationFragment navigationFragment = getNavigationFragment();
        navigationFragment.setBackButtonName(null);
        navigationFragment.setOtherButtonName(null);
        navigationFragment.setNavigationTitle("模拟考试");

        // One readable database serves all three queries and is closed after the last one.
        SQLiteDatabase dataBase = new SubjectDataBaseHelper(this, getSubject()).getReadableDatabase();
        ResultSet result = new ResultSet(dataBase.rawQuery("SELECT * FROM TYKW_EXAM_TYPE", null));
        while (result.moveToNext()) {
            _examTypes.put(result.getInt("EXAM_TYPE_ID"), result.getString("EXAM_TYPE_NAME"));
        }
        result.close();
        result = new ResultSet(dataBase.rawQuery("SELECT * FROM TYKW_CHILD_SUBJECT", null));
        while (result.moveToNext()) {
            _childSubjects.put(result.getLong("CHILD_VALUE"), result.getString("CHILD_NAME"));
        }
        result.close();
        // Left joins keep each configuration row even without a matching type or question, in
        // which case those names are null; EXAM_NO sets the order of the paper's parts.
        result = new ResultSet(dataBase.rawQuery("SELECT c.*, t.EXAM_TYPE_NAME, q.QUESTION_TITLE, q.QUESTION_CONTENT FROM TYKW_EXAM_CONFIG c"
                + " LEFT JOIN TYKW_EXAM_TYPE t ON c.EXAM_TYPE_ID = t.EXAM_TYPE_ID"
                + " LEFT JOIN TYKW_QUESTION q ON c.QUESTION_ID = q.QUESTION_ID ORDER BY c.EXAM_NO", null));
        while (result.moveToNext()) {
            ExamData data = new ExamData();
            data.EXAM_ID = result.getLong("EXAM_ID");
            data.EXAM_TYPE_ID = result.getLong("EXAM_TYPE_ID");
            data.CHILD_VALUE = result.getLong("CHILD_VALUE");
            data.QUESTION_ID = result.getLong("QUESTION_ID");
            data.EXAM_NUMBER = result.getLong("EXAM_NUMBER");
            data.EXAM_SCORE = result.getLong("EXAM_SCORE");
            data.EXAM_NO = result.getLong("EXAM_NO");
            data.QUESTION_TYPE = result.getInt("QUESTION_TYPE");
            data.EXAM_TYPE_NAME = result.getString("EXAM_TYPE_NAME");
            data.QUESTION_TITLE = result.getString("QUESTION_TITLE");
            data.QUESTION_CONTENT = result.getString("QUESTION_CONTENT");
            _examDatas.add(data);
        }
        result.close();
        dataBase.close();
        // Uses its own database connection, so it also works when called again after an exam.
        loadHistoryDatas();

        // The information fragment is the first screen; the view argument is not used.
        onBackToInformation(null);
    }

    private void loadHistoryDatas() {
        // Clears and refills the same list object rather than replacing it, so anything holding
        // this list sees the new rows.
        _historyDatas.clear();
        SQLiteDatabase dataBase = new SubjectDataBaseHelper(this, getSubject()).getReadableDatabase();
        ResultSet result = new ResultSet(dataBase.rawQuery("SELECT * FROM EXAM_HISTORY", null));
        while (result.moveToNext()) {
            ExamHistoryData data = new ExamHistoryData();
            data.HISTORY_ID = result.getLong("HISTORY_ID");
            data.EXAM_TYPE_ID = result.getLong("EXAM_TYPE_ID");
            data.CHILD_VALUE = result.getLong("CHILD_VALUE");
            data.HISTORY_TIME = result.getLong("HISTORY_TIME");
            data.HISTORY_SCORE = result.getLong("HISTORY_SCORE");
            _historyDatas.add(data);
        }
        result.close();
        dataBase.close();
    }

    public Map<Integer, String> getExamTypes() {
        return _examTypes;
    }

    public Map<Long, String> getChildSubjects() {
        return _childSubjects;
    }

    public List<ExamData> getExamDatas() {
        return _examDatas;
    }

    public List<ExamHistoryData> getHistoryDatas() {
        return _historyDatas;
    }

    private void showFragment(Fragment fragment) {
        // replace drops whichever fragment was shown, so the container holds one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.examContainer, fragment).commit();
    }

    @Override
    public void onBackToInformation(View view) {
        showFragment(new ExamInformationFragment());
    }

    @Override
    public void onGotoSetting() {
        // Opens the settings fragment with the current shared selection.
        showFragment(ExamSettingFragment.newInstance(ExamFragment.examTypeID, ExamFragment.childValue));
    }

    @Override
    public void onStartExam(View view) {
        // The fragment on screen supplies the paper parts for the current selection.
        ExamFragment fragment = (ExamFragment) getSupportFragmentManager().findFragmentById(R.id.examContainer);
        Intent intent = new Intent(this, ExamActivity.class);
        // Copies this screen's incoming extras, such as the subject, to the exam screen.
        intent.putExtras(getIntent());
        // The type map is keyed by Integer, so examTypeID is narrowed to int; a Long key would
        // never match.
        intent.putExtra("navigation.title", _examTypes.get((int) ExamFragment.examTypeID));
        intent.putExtra("exam.child.value", ExamFragment.childValue);
        intent.putExtra("exam.type.id", ExamFragment.examTypeID);
        intent.putParcelableArrayListExtra("exam.datas", fragment.getCurrentExamDatas());
        intent.putExtra("exam.mode.default", QuestionExerciseAdapter.EMode.Exam);
        // Any result, whatever its code, leads to onActivityResult reloading the history.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The history is reloaded first so the refresh shows the new score.
        super.onActivityResult(requestCode, resultCode, data);
        // 考试返回后重新读取历史成绩
        loadHistoryDatas();
        ((ExamInformationFragment) getSupportFragmentManager().findFragmentById(R.id.examContainer)).refresh();
    }
}
