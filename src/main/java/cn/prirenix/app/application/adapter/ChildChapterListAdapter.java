/*
 * Backs the nested list shown inside one group of ChapterListAdapter. Its groups are the direct
 * subchapters of the fixed _chapter, and each group's children are that subchapter's own
 * subchapters, all found by scanning the shared flat list for a matching CHAPTER_PID. A null
 * _chapter makes the groups the top-level chapters. Child ids are the chapters' CHAPTER_ID values,
 * which the parent adapter's click listener uses to find the selected chapter.
 */
package cn.prirenix.app.application.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;

import java.util.ArrayList;
import java.util.List;

import lib.custom.util.DensityUtil;

public class ChildChapterListAdapter extends BaseExpandableListAdapter {
	/**
	 * Left indent in dp, converted to pixels with DensityUtil for both group and child rows.
	 */
	public static final int PADDING_LEFT = 60;
	public static final int ITEM_HEIGHT = 44;

	private ChapterListAdapter.Chapter _chapter;
	private Context _context;
	private List<ChapterListAdapter.Chapter> _data;

	public ChildChapterListAdapter(@NonNull Context context, @NonNull List<ChapterListAdapter.Chapter> data,
			ChapterListAdapter.Chapter chapter) {
		_context = context;
		_data = data;
		_chapter = chapter;
	}

	/**
	 * Uses the same filter as ChapterListAdapter.getChapters: null yields the roots, otherwise the
	 * direct children. It rescans the whole list on every call.
	 */
	public List<ChapterListAdapter.Chapter> getChapters(ChapterListAdapter.Chapter chapter) {
		List<ChapterListAdapter.Chapter> chp = new ArrayList<ChapterListAdapter.Chapter>();
		for (ChapterListAdapter.Chapter c : _data) {
			if (chapter == null && c.CHAPTER_PID == -1)
				chp.add(c);
			else if (chapter != null && chapter.CHAPTER_ID == c.CHAPTER_PID)
				chp.add(c);

		}
		return chp;
	}

	@Override
	public int getGroupCount() {
		return getChapters(_chapter).size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ChapterListAdapter.Chapter chapter = getChapters(_chapter).get(groupPosition);
		List<ChapterListAdapter.Chapter> chp = getChapters(chapter);
		// Unlike the parent adapter, this returns the real count, so every grandchild gets its own
		// row.
		return chp.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getChapters(_chapter).get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ChapterListAdapter.Chapter chapter = getChapters(_chapter).get(groupPosition);
		List<ChapterListAdapter.Chapter> chp = getChapters(chapter);
		return chp.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns CHAPTER_ID rather than the position, so a click handler can locate the chapter
		// in the flat list wherever it sits.
		ChapterListAdapter.Chapter item = (ChapterListAdapter.Chapter) this.getChild(groupPosition, childPosition);
		return item.CHAPTER_ID;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ChapterListAdapter.Chapter item = (ChapterListAdapter.Chapter) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater.from(_context);
			convertView = infalInflater.inflate(R.layout.expandable_list_group, null);

			int paddingLeft = DensityUtil.dip2px(_context.getApplicationContext(), PADDING_LEFT);
			// Padding is set only when inflating, because recycled views already carry it.
			convertView.setPadding(paddingLeft, 0, 0, 0);
		}
		TextView textView = (TextView) convertView.findViewById(android.R.id.title);
		textView.setText(item.CHAPTER_NAME);

		// The height is reapplied on every call, including for recycled views.
		int height = DensityUtil.dip2px(_context.getApplicationContext(), ITEM_HEIGHT);
		convertView.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, height));

		ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
		if (isExpanded)
			icon.setImageState(new int[] { android.R.attr.state_expanded }, true);
		else
			icon.setImageState(new int[] {}, true);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChapterListAdapter.Chapter item = (ChapterListAdapter.Chapter) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater.from(_context);
			convertView = infalInflater.inflate(R.layout.expandable_list_cell, null);

			int paddingLeft = DensityUtil.dip2px(_context.getApplicationContext(), PADDING_LEFT);
			convertView.setPadding(paddingLeft, 0, 0, 0);
		}
		TextView textView = (TextView) convertView.findViewById(android.R.id.title);
		textView.setText(item.CHAPTER_NAME);

		TextView textView1 = (TextView) convertView.findViewById(android.R.id.text1);
		textView1.setText(String.valueOf(item.count));

		// The count label is hidden when count is 0. For example, a count of 3 shows "3", while 0
		// leaves only the title.
		textView1.setVisibility(item.count == 0 ? TextView.GONE : TextView.VISIBLE);

		int height = DensityUtil.dip2px(_context.getApplicationContext(), ITEM_HEIGHT);
		convertView.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, height));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
