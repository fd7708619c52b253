/*
 * Shows the chapters below one given chapter as an expandable list. The groups are that chapter's
 * direct children, and the children are each group's own direct children, so only two levels below
 * the root are shown. Group rows use the group layout, and child rows use the cell layout, which
 * adds a count badge; both are indented by PADDING_LEFT dp and are ITEM_HEIGHT dp tall. Child ids
 * are CHAPTER_ID values, so a click handler can map a clicked row back to its chapter.
 */
package com.welvobex.app.zcksdq.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.adapter.ChapterListAdapter.Chapter;

import custom.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildChapterListAdapter extends BaseExpandableListAdapter {
	// 定义每个列表项的高度
	public static final int ITEM_HEIGHT = 44;

	// 定义每个左侧的缩进
	public static final int PADDING_LEFT = 60;

	private Context _context;
	private Chapter _chapter;
	private List<Chapter> _data;

	/**
	 * chapter may be null, in which case the groups are the top-level chapters, because
	 * getChapters(null) selects CHAPTER_PID == -1.
	 */
	public ChildChapterListAdapter(@NonNull Context context,
			@NonNull List<Chapter> data, Chapter chapter) {
		super();

		_context = context;
		_data = data;

		_chapter = chapter;
	}

	/**
	 * Does the same linear scan as ChapterListAdapter.getChapters: null selects top-level
	 * chapters, otherwise it selects direct children in list order.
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
		return this.getChapters(_chapter).size();
	}

	/**
	 * Counts only direct children of the group chapter; deeper descendants are not shown by this
	 * adapter.
	 */
	public int getChildrenCount(int groupPosition) {
		Chapter chapter = (Chapter) this.getGroup(groupPosition);

		return this.getChapters(chapter).size();
	}

	public Object getGroup(int groupPosition) {
		return this.getChapters(_chapter).get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		Chapter chapter = (Chapter) this.getGroup(groupPosition);
		return this.getChapters(chapter).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Uses the chapter's CHAPTER_ID instead of the position so that click listeners receive an id
	 * they can look up in the data.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return ((Chapter) this.getChild(groupPosition, childPosition)).CHAPTER_ID;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Chapter chapter = (Chapter) this.getGroup(groupPosition);

		// Padding is applied only when a row is inflated; recycled rows keep the padding they
		// already have.
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(_context);
			convertView = layoutInflater.inflate(
					R.layout.expandable_list_group, null);
			int padding = DensityUtils.dip2px(_context.getApplicationContext(),
					PADDING_LEFT);
			convertView.setPadding(padding, 0, 0, 0);
		}

		TextView txtView = (TextView) convertView
				.findViewById(android.R.id.title);
		txtView.setText(chapter.CHAPTER_NAME);

		// Layout params are reset on every bind, so recycled rows also end up ITEM_HEIGHT dp tall
		// after dp-to-pixel conversion for the device.
		int height = DensityUtils.dip2px(_context.getApplicationContext(),
				ITEM_HEIGHT);
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));

		ImageView imgView = (ImageView) convertView
				.findViewById(android.R.id.icon);
		if (isExpanded) {
			imgView.setImageState(new int[] { android.R.attr.state_expanded },
					true);
		} else {
			imgView.setImageState(new int[] {}, true);
		}

		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Chapter chapter = (Chapter) this.getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(_context);
			convertView = layoutInflater.inflate(
					R.layout.expandable_list_cell, null);
			int padding = DensityUtils.dip2px(_context.getApplicationContext(),
					PADDING_LEFT);
			convertView.setPadding(padding, 0, 0, 0);
		}

		TextView txtView = (TextView) convertView
				.findViewById(android.R.id.title);

		txtView.setText(chapter.CHAPTER_NAME);

		TextView countView = (TextView) convertView
				.findViewById(android.R.id.text1);
		// A count of 3 shows "3"; a count of 0 hides the badge with GONE so it takes no space.
		countView.setText(String.valueOf(chapter.count));
		countView.setVisibility(chapter.count == 0 ? View.GONE : View.VISIBLE);

		int height = DensityUtils.dip2px(_context.getApplicationContext(),
				ITEM_HEIGHT);
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
