/*
 * Shows the child subjects of an exam as check rows, flips bits in the shared childValue mask when
 * a row is tapped, and returns to the information screen through the listener when the close
 * button is pressed. newInstance puts the exam type ID and selection mask into the fragment
 * arguments. onCreateView builds the list from getChildSubjects(), whose entry keys are bit flags
 * tested against childValue.
 */
package com.welvobex.app.zcksdq.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;

import java.util.Map;

public class ExamSettingFragment extends ExamFragment {

	/**
	 * インスタンス取得
	 * @param examTypeId   試験タイプID
	 * @param childValue   試験選択範囲
	 * @return インスタンス
	 */
	public static ExamSettingFragment newInstance(
			long examTypeId
			, long childValue
			){
		// The values go in the arguments Bundle so they survive the system recreating the
		// fragment, and they are read back under the same EXAM_TYPE_ID and CHILD_VALUE keys.
		ExamSettingFragment fragment = new ExamSettingFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("EXAM_TYPE_ID", examTypeId);
		bundle.putLong("CHILD_VALUE", childValue);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 画面作成
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 画面構築（画面情報）
		View result = inflater.inflate(R.layout.fragment_exam_setting, container, false);

		// 画面構築（選択項目一覧）
		Map.Entry<Long,String>[] childSubjects = getChildSubjects();
		// Resource ID 0 is passed because getView inflates its own row layout and never uses the
		// adapter's default one.
		ArrayAdapter<Map.Entry<Long,String>> childSubjectAdapter = new ArrayAdapter<Map.Entry<Long,String>>(
				getActivity()
				, 0
				, childSubjects
				){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as is, so inflation only happens for new rows and every
				// field below must be reset on each call.
				if( convertView == null ) convertView = LayoutInflater.from(getContext()).inflate(R.layout.question_item_check, null);

				final Map.Entry<Long, String> entry = getItem(position);

				final ImageView imageView = (ImageView)convertView.findViewById(android.R.id.selectedIcon);
				// A row counts as checked when its key shares a bit with childValue: childValue 5
				// (binary 101) with key 4 gives 4, so it is checked, while key 2 gives 0.
				setChecked(imageView, (entry.getKey() & childValue) > 0);
				if( (entry.getKey() & childValue) > 0 ){
					imageView.setImageState(new int[]{android.R.attr.state_checked}, true);
				} else {
					imageView.setImageState(new int[]{}, true);
				}

				TextView textView = (TextView)convertView.findViewById(android.R.id.content);
				textView.setText(entry.getValue());

				TextView numberView = (TextView)convertView.findViewById(android.R.id.title);
				// The number column of the shared row layout is hidden because subject rows have
				// no number.
				numberView.setVisibility(View.GONE);

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if( (entry.getKey() & childValue) > 0 ){
							// This clears the entry's bits: with childValue 5 and key 4, 5 &
							// (Long.MAX_VALUE ^ 4) = 1, and the row unchecks.
							childValue = childValue & (Long.MAX_VALUE ^ entry.getKey());
						} else {
							// This sets the entry's bits: childValue 1 with key 4 becomes 5.
							childValue |= entry.getKey();
						}
						// Only this row's icon is redrawn here, and rows bound later read the new
						// state from childValue.
						setChecked(imageView, (entry.getKey() & childValue) > 0);
					}
				});
				return convertView;
			}
		};

		ListView listView = (ListView)result.findViewById(android.R.id.list);
		listView.setAdapter(childSubjectAdapter);

		// クローズボタン
		View view = result.findViewById(android.R.id.closeButton);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The selection is not passed along, only the clicked view.
				_listener.onBackToInformation(view);
			}
		});

		return result;
	}

	// チェックマーク切り替え
	private static void setChecked( ImageView imageView, boolean checked ){
		if( checked ){
			imageView.setImageState(new int[]{android.R.attr.state_checked}, true);
		} else {
			imageView.setImageState(new int[]{}, true);
		}
	}
}
