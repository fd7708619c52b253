/*
 * Shows a flat list of Chapter records as a two-level expandable list, linking chapters through
 * CHAPTER_PID, where -1 marks a top-level chapter. Top-level chapters become groups, and each
 * group that has sub-chapters reports a single child row. That row is a nested ChildListView,
 * driven by a ChildChapterListAdapter rooted at the group's chapter. Clicks in every nested list
 * go through one shared listener, which finds the chapter whose CHAPTER_ID equals the click id and
 * passes it to the selection listener. Every query rescans _data, so changes made to that list
 * show up on the next call.
 */
package com.welvobex.app.zcksdq.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;

import custom.utils.DensityUtils;
import custom.widgets.ChildListView;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter extends BaseExpandableListAdapter {
	public static class Chapter {
		public long CHAPTER_ID = 0;
		public long CHAPTER_PID = -1;
		public long CHAPTER_NO = 0;
		public long CHILD_VALUE = 0;
		public boolean CHAPTER_TAKE = true;
		public String CHAPTER_NAME = null;
		public int count = 0;

		/**
		 * Cuts the name at the first ASCII "(" or, if there is none, at the first full-width "（";
		 * "Algebra (12)" gives "Algebra " with its trailing space kept. A null name gives null,
		 * and a name with no bracket comes back whole.
		 */
		public String getDescription() {
			if (CHAPTER_NAME == null) {
				return null;
			}

			int index = CHAPTER_NAME.indexOf("(");
			if (index < 0) {
				index = CHAPTER_NAME.indexOf("（");
			}
			if (index < 0) {
				return CHAPTER_NAME;
			}

			return CHAPTER_NAME.substring(0, index);
		}

		@Override
		public String toString() {
			return CHAPTER_NAME;
		}

		/**
		 * Walks up the parent chain and appends each ancestor found in all to chapters; the
		 * chapter itself is never added, and top-level chapters add nothing.
		 */
		public void addParentTo(List<Chapter> chapters, List<Chapter> all) {
			if (CHAPTER_PID == -1) {
				return;
			}

			// If the parent is already collected, the walk stops here, which keeps ancestors from
			// being added twice.
			for (Chapter c : chapters) {
				if (c.CHAPTER_ID == CHAPTER_PID) {
					return;
				}
			}
			for (Chapter c : all) {
				if (c.CHAPTER_ID == CHAPTER_PID) {
					chapters.add(c);
					c.addParentTo(chapters, all);
				}
			}
		}
	}

	public interface OnChapterSelectedListener {
		boolean onChapterSelected(Chapter chapter);
	}

	private Context _context;
	private List<Chapter> _data;

	/**
	 * Returns the list passed to the constructor, not a copy.
	 */
	public List<Chapter> getChapters() {
		return _data;
	}

	private OnChapterSelectedListener _selectedListener;

	public void setOnChapterSelectedListener(
			OnChapterSelectedListener selectedListener) {
		this._selectedListener = selectedListener;
	}

	public ChapterListAdapter(@NonNull Context context,
			@NonNull List<Chapter> data) {
		super();

		_context = context;
		_data = data;
	}

	/**
	 * A null parent selects the top-level chapters; any other parent selects its direct children,
	 * in the order they appear in _data.
	 */
	public List<Chapter> getChapters(Chapter parent) {
		List<Chapter> children = new ArrayList<Chapter>();
		for (Chapter it : _data) {
			if (parent == null && it.CHAPTER_PID == -1) {
				children.add(it);
			} else if (parent != null && parent.CHAPTER_ID == it.CHAPTER_PID) {
				children.add(it);
			}
		}

		return children;
	}

	public int getGroupCount() {
		return this.getChapters(null).size();
	}

	/**
	 * Returns 0 or 1, because all sub-chapters of a group share one nested-list row; a group with
	 * five sub-chapters reports 1.
	 */
	public int getChildrenCount(int groupPosition) {
		Chapter chapter = (Chapter) this.getGroup(groupPosition);

		int count = 0;
		if (this.getChapters(chapter).size() > 0) {
			count = 1;
		}
		return count;
	}

	public Object getGroup(int groupPosition) {
		return this.getChapters(null).get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		Chapter chapter = (Chapter) this.getGroup(groupPosition);
		return this.getChapters(chapter).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Chapter chapter = (Chapter) this.getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(_context);
			convertView = layoutInflater.inflate(
					R.layout.expandable_list_group, null);

			// Fixes the group row at ITEM_HEIGHT dp, but only on first inflation; recycled rows keep
			// the params they already have.
			int height = DensityUtils.dip2px(_context.getApplicationContext(),
					ChildChapterListAdapter.ITEM_HEIGHT);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));
		}

		TextView txtView = (TextView) convertView
				.findViewById(android.R.id.title);
		txtView.setText(chapter.CHAPTER_NAME);

		ImageView imgView = (ImageView) convertView.findViewById(android.R.id.icon);
		// state_expanded lets a state-list drawable on the icon show the expanded look; the empty
		// state array clears it again.
		if (isExpanded) {
			imgView.setImageState(new int[] { android.R.attr.state_expanded }, true);
		} else {
			imgView.setImageState(new int[] {}, true);
		}

		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new nested list is built on every call and convertView is ignored. childPosition is
		// unused because each group has at most one child row.
		Chapter chapter = (Chapter) this.getGroup(groupPosition);
		ChildListView list = new ChildListView(_context);
		list.setAdapter(new ChildChapterListAdapter(_context, _data, chapter));
		list.setGroupIndicator(null);
		list.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Routes clicks in the nested list to this adapter, so one selection listener serves every
		// group.
		list.setOnChildClickListener(_listener);

		return list;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Matches the click id against CHAPTER_ID, which works because
	 * ChildChapterListAdapter.getChildId returns CHAPTER_ID. With no listener the click is
	 * consumed (true); if no chapter matches it returns false; otherwise it returns the listener's
	 * result.
	 */
	private ExpandableListView.OnChildClickListener _listener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View view,
				int groupPosition, int childPosition, long id) {
			if(_selectedListener==null) return true;
			
			for (Chapter chapter : _data) {
				if (chapter.CHAPTER_ID == id) {
					return _selectedListener.onChapterSelected(chapter);
				}
			}

			return false;
		}
	};
}
