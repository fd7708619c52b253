package com.welvobex.app.zcksdq.exam;

import android.content.Intent;
import android.view.View;

import com.welvobex.app.zcksdq.NavigationSubjectActivity;
import com.welvobex.app.zcksdq.exam.model.ExamData;
import com.welvobex.app.zcksdq.exam.model.ExamHistoryData;

import java.util.List;
import java.util.Map;

// SKELETON: to be written (issue 6)
public class ExamSettingActivity extends NavigationSubjectActivity implements OnExamListener {
    public Map<Integer, String> getExamTypes() { return null; }
    public Map<Long, String> getChildSubjects() { return null; }
    public List<ExamData> getExamDatas() { return null; }
    public List<ExamHistoryData> getHistoryDatas() { return null; }
    public void onBackToInformation(View view) { }
    public void onStartExam(View view) { }
    public void onGotoSetting() { }
    public void onStartActivity(Intent intent) { }
}
