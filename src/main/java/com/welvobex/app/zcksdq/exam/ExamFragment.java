/*
 * Base fragment for exam-setting pages. It reads exam types, child subjects, configuration and
 * history from its host, which must be an ExamSettingActivity, a NavigationSubjectActivity for
 * getSubject, and an OnExamListener. newInstance stores the exam type id and child value in
 * arguments, and onCreate copies them into static fields. getCurrentExamDatas filters the host's
 * configuration by that type, and startOtherActivity forwards intents to the listener while the
 * fragment is attached.
 */
package com.welvobex.app.zcksdq.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvobex.app.zcksdq.NavigationSubjectActivity;
import com.welvobex.app.zcksdq.exam.model.ExamData;
import com.welvobex.app.zcksdq.exam.model.ExamHistoryData;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 考试
 */
public class ExamFragment extends Fragment {
    // 属性
    protected static final String EXAM_TYPE_ID = "EXAM_TYPE_ID";
    protected static final String CHILD_VALUE = "CHILD_VALUE";
    // 属性值
    protected static long examTypeID;
    /**
     * Because these fields are static, every ExamFragment instance shares the values set by the
     * most recent onCreate that had arguments.
     */
    protected static long childValue;
    
    public SubjectItem getSubject() {
        return ((NavigationSubjectActivity) this.getActivity()).getSubject();
    }
    
    /**
     * Copies the host's exam types into an array in the map's iteration order; an empty map gives
     * an empty array.
     */
    public Map.Entry<Integer, String>[] getExamTypes() {
        Map<Integer, String> examTypes = ((ExamSettingActivity) this.getActivity()).getExamTypes();
        @SuppressWarnings("unchecked")
        Map.Entry<Integer, String>[] entries = new Map.Entry[examTypes.size()];
        examTypes.entrySet().toArray(entries);
        return entries;
    }
    
    public Map.Entry<Long, String>[] getChildSubjects() {
        Map<Long, String> chapters = ((ExamSettingActivity) this.getActivity()).getChildSubjects();
        @SuppressWarnings("unchecked")
        Map.Entry<Long, String>[] entries = new Map.Entry[chapters.size()];
        chapters.entrySet().toArray(entries);
        return entries;
    }

    public List<ExamData> getExamDatas() {
        return ((ExamSettingActivity) this.getActivity()).getExamDatas();
    }

    public List<ExamHistoryData> getHistoryDatas() {
        return ((ExamSettingActivity) this.getActivity()).getHistoryDatas();
    }

    /**
     * Keeps only the configuration rows whose type matches the shared examTypeID, in their
     * original order.
     */
    public ArrayList<ExamData> getCurrentExamDatas() {
        ArrayList<ExamData> datas = new ArrayList<>();
        List<ExamData> examDatas = getExamDatas();

        for(ExamData examData : examDatas) {
            if (examData.EXAM_TYPE_ID == examTypeID) {
                datas.add(examData);
            }
        }

        return datas;
    }

    /**
     * The values travel in the arguments, so they are copied back into the statics when the
     * fragment is recreated.
     */
    public static ExamFragment newInstance(long examTypeId, long childValue) {
        ExamFragment fragment = new ExamFragment();
        Bundle args = new Bundle();
        args.putLong(EXAM_TYPE_ID, examTypeId);
        args.putLong(CHILD_VALUE, childValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            examTypeID = getArguments().getLong(EXAM_TYPE_ID);
            childValue = getArguments().getLong(CHILD_VALUE);
        }
    }

    // OnExamListener
    protected OnExamListener _listener;
    
    public void startOtherActivity(Intent intent) {
        if (_listener != null) {
            _listener.onStartActivity(intent);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnExamListener; otherwise attaching fails with a
        // ClassCastException.
        try {
            _listener = (OnExamListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so that startOtherActivity does nothing once the fragment is detached.
        _listener = null;
    }
}
