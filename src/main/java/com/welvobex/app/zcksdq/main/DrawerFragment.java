/*
 * Fills the navigation drawer with the subjects from UserDataBaseHelper.getHasSubjects and asks
 * the host HomeActivity to switch subject when a row is tapped. The layout is inflated once in
 * onCreateView, while the database is read and the adapter rebuilt on each onResume, so the list
 * shows data changed while the fragment was paused. The _subjects list is shared by onResume and
 * the click listener, which indexes it by row position.
 */
package com.welvobex.app.zcksdq.main;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.SubjectCategoryAdapter;
import com.welvobex.app.zcksdq.db.UserDataBaseHelper;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import java.util.ArrayList;

public class DrawerFragment extends Fragment {

	private LinearLayout _drawerLinearLayout;
	private ListView		_drawerListView;
	private ArrayList<SubjectItem> _subjects = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		_drawerLinearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_drawer, container);
		return _drawerLinearLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		// データベースからデータ取得
		SQLiteDatabase db = new UserDataBaseHelper( getActivity() ).getReadableDatabase();
		_subjects = UserDataBaseHelper.getHasSubjects(getActivity(), db );
		db.close();

		// ドロワーの設定
		_drawerListView = (ListView) _drawerLinearLayout.findViewById(R.id.drawerListView);
		_drawerListView.setAdapter( new SubjectCategoryAdapter( getActivity(), -1, _subjects, 0, R.layout.fragment_drawer_cell  ) );

		_drawerListView.setOnItemClickListener(
				new ListView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position indexes _subjects directly, which holds because the adapter
						// was built from that same list.
						_drawerListView.setSelection( position );
						// The host activity must be a HomeActivity, or the cast on the next line
						// throws ClassCastException.
						SubjectItem item = _subjects.get(position);
						( (HomeActivity) getActivity() ).changeSubject( item );
					}
				} );

		// After each rebuild the list is marked selected and moved back to its first row.
		_drawerListView.setSelected(true);
		_drawerListView.setSelection(0);
	}


}
