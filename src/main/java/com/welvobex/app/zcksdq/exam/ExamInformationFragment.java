/*
 * Shows the exam information screen: an exam type picker, one row per part of the paper, the exam
 * scope and the list of past scores, with buttons that hand off to the listener for settings and
 * starting. examTypeID and childValue live in ExamFragment and are read and written here as the
 * current selection. onCreateView fills in defaults, builds the spinner and the history list, then
 * calls refresh, which redraws the paper rows and scope text from getCurrentExamDatas and
 * childValue. childValue is a bit mask in which each child subject's key is one flag.
 */
package com.welvobex.app.zcksdq.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.db.SubjectDataBaseHelper;
import com.welvobex.app.zcksdq.exam.model.ExamData;
import com.welvobex.app.zcksdq.exam.model.ExamHistoryData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 考试信息：考试类型、试卷构成、考试范围与历史成绩
 */
public class ExamInformationFragment extends ExamFragment {

    /**
     * Kept so refresh can find its views after onCreateView returns.
     */
    private View _view;
    /**
     * Kept so refresh can redraw it after the history list is reloaded.
     */
    private ArrayAdapter<ExamHistoryData> _historyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_exam_information, container, false);

        // 默认：第一个考试类型，全部考试范围
        final Map.Entry<Integer, String>[] examTypes = getExamTypes();
        // An examTypeID of 0 means none chosen yet, so the first type is used when any exist.
        if (examTypeID == 0 && examTypes.length > 0) {
            examTypeID = examTypes[0].getKey();
        }
        // A childValue of 0 means all subjects: the keys are ORed together, e.g. keys 1, 2 and 4
        // give 7.
        if (childValue == 0) {
            for (Map.Entry<Long, String> entry : getChildSubjects()) {
                childValue |= entry.getKey();
            }
        }

        // 考试类型
        List<String> names = new ArrayList<>();
        int selection = 0;
        // Finds the spinner index of the current type; if none matches, index 0 stays selected.
        for (int i = 0; i < examTypes.length; i++) {
            names.add(examTypes[i].getValue());
            if (examTypes[i].getKey() == examTypeID) {
                selection = i;
            }
        }
        Spinner spinner = (Spinner) _view.findViewById(R.id.examTypeSpinner);
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names));
        spinner.setSelection(selection);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same array feeds the spinner names, so the spinner position indexes it
                // directly.
                examTypeID = examTypes[position].getKey();
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 历史成绩，长按删除
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Resource id 0 is passed because getView inflates its own row layout; the adapter shows
        // the list getHistoryDatas returns.
        _historyAdapter = new ArrayAdapter<ExamHistoryData>(getActivity(), 0, getHistoryDatas()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_one_line_cell, null);
                }
                // Each row shows the score with "分" and the time, read as milliseconds since the
                // epoch, as year-month-day hour:minute.
                ExamHistoryData data = getItem(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.HISTORY_SCORE + "分");
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(format.format(new Date(data.HISTORY_TIME)));
                return convertView;
            }
        };
        ListView listView = (ListView) _view.findViewById(android.R.id.list);
        listView.setAdapter(_historyAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ExamHistoryData data = _historyAdapter.getItem(position);
                // The row is deleted from the database first, then from the adapter, which also
                // drops it from the list it shows.
                new SubjectDataBaseHelper(getActivity(), getSubject()).removeExamHistoryData(data);
                _historyAdapter.remove(data);
                return true;
            }
        });

        _view.findViewById(R.id.settingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // _listener comes from ExamFragment; the activity swaps in the settings fragment.
                _listener.onGotoSetting();
            }
        });
        _view.findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _listener.onStartExam(view);
            }
        });

        refresh();
        return _view;
    }

    /**
     * 按当前考试类型与范围刷新试卷、范围与历史成绩
     */
    public void refresh() {
        // Rebuilds the paper rows from scratch on each call; removeAllViews keeps rows from piling
        // up across type changes.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout group = (LinearLayout) _view.findViewById(R.id.examDataGroup);
        group.removeAllViews();
        for (ExamData data : getCurrentExamDatas()) {
            View cell = inflater.inflate(R.layout.exam_information_cell, group, false);
            ((TextView) cell.findViewById(android.R.id.title)).setText(data.QUESTION_TITLE);
            ((TextView) cell.findViewById(android.R.id.text1)).setText(data.EXAM_NUMBER + "道 " + data.EXAM_SCORE + "分");
            // Each row shows a part's title and its question count and score, e.g. "10道 20分".
            group.addView(cell);
        }

        StringBuilder names = new StringBuilder();
        for (Map.Entry<Long, String> entry : getChildSubjects()) {
            // A subject is in scope when its bit is set in childValue; with childValue 5, keys 1
            // and 4 match and their names are joined with "、".
            if ((entry.getKey() & childValue) > 0) {
                names.append(names.length() > 0 ? "、" : "").append(entry.getValue());
            }
        }
        ((TextView) _view.findViewById(R.id.childSubjectText)).setText("考试范围：" + names);

        // Picks up history rows reloaded after an exam.
        _historyAdapter.notifyDataSetChanged();
    }
}
