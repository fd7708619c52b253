/*
 * Shows the subject catalogue from the user database one level at a time in a list fragment.
 * _category and _level record the shown menu: tapping a menu goes down a level, back goes up
 * through getParent, and at the top level back falls through to the default behaviour. Tapping a
 * downloaded subject stores it as the current subject in SharedPreferences and finishes, and the
 * cell button opens RegisterActivity to download or update a subject.
 */
package com.welvobex.app.zcksdq.subject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.welvobex.app.zcksdq.Const;
import com.welvobex.app.zcksdq.ListFragment;
import com.welvobex.app.zcksdq.NavigationActivity;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.SubjectCategoryAdapter;
import com.welvobex.app.zcksdq.db.UserDataBaseHelper;
import com.welvobex.app.zcksdq.subject.model.ESubjectUpdateState;
import com.welvobex.app.zcksdq.subject.model.SubjectCategory;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import java.util.ArrayList;

/**
 * 科目目录(user.sqlite), 一次显示一层: 菜单打开下一层, 已下载的科目设为当前科目, 按钮下载或更新科目.
 */
public class SubjectSelectActivity extends NavigationActivity implements ListFragment.OnItemClickListener, SubjectCategoryAdapter.OnCellButtonClickedListener {

    private ArrayList<SubjectCategory> _subjects;
    private SubjectCategory _category; // 当前显示的菜单, null 为顶层
    /**
     * Depth of the shown menu, 0 at the top; the adapter gets it for each level.
     */
    private int _level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_select);

        SQLiteDatabase db = new UserDataBaseHelper(this).getReadableDatabase();
        _subjects = UserDataBaseHelper.getAllSubjects(db);
        // The catalogue is read once; the database is closed while the list stays in memory.
        db.close();

        showCategory(null, 0);
    }

    private void showCategory(SubjectCategory category, int level) {
        _category = category;
        _level = level;
        // The top level shows the whole catalogue, any other level the chosen menu's children.
        SubjectCategoryAdapter<SubjectCategory> adapter = new SubjectCategoryAdapter<SubjectCategory>(this, level, category == null ? _subjects : category.childs);
        adapter.setOnCellButtonClickedListener(this);
        ((ListFragment) getSupportFragmentManager().findFragmentById(R.id.listFragment)).setAdapter(adapter);
        getNavigationFragment().setNavigationTitle(category == null ? "选择科目" : category.content);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, ListAdapter listAdapter, View view, int position, long id) {
        SubjectCategory item = (SubjectCategory) listAdapter.getItem(position);
        // Anything that is not a SubjectItem is a menu; a menu with null children does nothing.
        if (!(item instanceof SubjectItem)) {
            if (item.childs != null) {
                showCategory(item, _level + 1);
            }
            return;
        }
        // 未下载的科目用按钮下载
        if (!getDatabasePath(item.id + ".sqlite").exists()) return;

        // Writes the same three keys HomeActivity reads on resume.
        SharedPreferences.Editor edit = getSharedPreferences(Const.CURRENT_SUBJECT, Context.MODE_PRIVATE).edit();
        edit.putLong(Const.SUBJECT_ID_KEY, item.id);
        edit.putString(Const.SUBJECT_CONTENT_KEY, item.content);
        edit.putLong(Const.SUBJECT_PARENT_KEY, item.parent);
        edit.commit();
        finish(); // 回到首页, 首页读取当前科目
    }

    @Override
    public void onCellButtonClicked(int position, SubjectCategoryAdapter adapter, int level, SubjectItem item, int icon) {
        Intent i = new Intent(this, RegisterActivity.class);
        i.putExtra(Const.SUBJECT_ID_KEY, item.id);
        i.putExtra(Const.SUBJECT_CONTENT_KEY, item.content);
        i.putExtra(Const.SUBJECT_PARENT_KEY, item.parent);
        i.putParcelableArrayListExtra(Const.SUBJECT_REGISTER_KEY, item.infos);
        // The update icon asks for an update; any other icon asks for a download.
        i.putExtra(Const.SUBJECT_STATE_KEY, icon == R.drawable.subject_update ? ESubjectUpdateState.UPDATE_STATE : ESubjectUpdateState.DOWNLOAD_STATE);
        startActivityForResult(i, RegisterActivity.FROM_SUBJECT_SELECT);
    }

    @Override
    public void onNavigationBack() {
        if (_category == null) {
            super.onNavigationBack();
        } else {
            // Goes up one level to the parent menu.
            showCategory(_category.getParent(), _level - 1);
        }
    }
}
