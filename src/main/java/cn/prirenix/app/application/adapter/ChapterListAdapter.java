/*
 * Shows a chapter tree as an expandable list. Top-level chapters (CHAPTER_PID -1) are the groups,
 * and each group with subchapters gets a single child row: a nested ChildListView driven by a
 * ChildChapterListAdapter for that chapter. Parent links come only from a CHAPTER_PID matching
 * another chapter's CHAPTER_ID in the shared flat list, which is rescanned on every lookup. Clicks
 * in a nested list arrive with the subchapter's CHAPTER_ID as the id; that id is matched back in
 * the list and the chapter is passed to the registered OnChapterSelectedListener.
 */
package cn.prirenix.app.application.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.custom.util.DensityUtil;
import lib.custom.widget.childlist.ChildListView;

public class ChapterListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<Chapter> _data;

	public List<Chapter> getChapters() {
		return _data;
	}

	private OnChapterSelectedListener _selectedListener;

	public void setOnChapterSelectedListener(OnChapterSelectedListener listener) {
		_selectedListener = listener;
	}

	public ChapterListAdapter(@NonNull Context context, @NonNull List<Chapter> data) {
		_context = context;
		_data = data;
	}

	/**
	 * For null this returns the roots (CHAPTER_PID -1), otherwise the direct children of the given
	 * chapter, in list order. Each call scans the whole list, so every group or child query costs
	 * a full pass.
	 */
	public List<Chapter> getChapters(Chapter chapter) {
		List<Chapter> chp = new ArrayList<Chapter>();
		for (Chapter c : _data) {
			if (chapter == null && c.CHAPTER_PID == -1)
				chp.add(c);
			else if (chapter != null && chapter.CHAPTER_ID == c.CHAPTER_PID)
				chp.add(c);

		}
		return chp;
	}

	@Override
	public int getGroupCount() {
		return getChapters(null).size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Chapter chapter = getChapters(null).get(groupPosition);
		List<Chapter> chp = getChapters(chapter);
		// A group has at most one child slot, because that single row hosts the whole nested list
		// of its subchapters.
		return chp.size() > 0 ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getChapters(null).get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Chapter chapter = getChapters(null).get(groupPosition);
		List<Chapter> chp = getChapters(chapter);
		return chp.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Chapter chapter = (Chapter) getGroup(groupPosition);
		// The 44dp height is applied only on first inflate, so recycled views keep it from then
		// on.
		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater.from(_context);
			convertView = infalInflater.inflate(R.layout.expandable_list_group, null);

			int height = DensityUtil.dip2px(_context.getApplicationContext(), 44);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, height));
		}
		TextView textView = (TextView) convertView.findViewById(android.R.id.title);
		textView.setText(chapter.CHAPTER_NAME);
		ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
		// The expanded flag drives the indicator drawable's state list, and an empty state array
		// selects the collapsed image.
		if (isExpanded)
			icon.setImageState(new int[] { android.R.attr.state_expanded }, true);
		else
			icon.setImageState(new int[] {}, true);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Chapter chapter = (Chapter) getGroup(groupPosition);

		// A new nested list is built on every call and convertView is not reused. The nested list
		// shares _data with this adapter and reports clicks through _listener.
		ChildListView listView = new ChildListView(_context);
		ChildChapterListAdapter adapter = new ChildChapterListAdapter(_context, _data, chapter);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));

		listView.setOnChildClickListener(_listener);
		return listView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private ExpandableListView.OnChildClickListener _listener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

			// With no listener registered, clicks are reported as handled and nothing else
			// happens.
			if (_selectedListener != null) {
				for (Chapter chapter : _data) {
					// The id is the subchapter's CHAPTER_ID, supplied by
					// ChildChapterListAdapter.getChildId. If no chapter in _data matches, the
					// click is reported as not handled.
					if (chapter.CHAPTER_ID == id) {
						return _selectedListener.onChapterSelected(chapter);
					}
				}
				return false;
			} else
				return true;
		}
	};

	public static interface OnChapterSelectedListener {
		public boolean onChapterSelected(Chapter chapter);
	}

	public static class Chapter {
		public long CHAPTER_ID = 0;
		/**
		 * -1 marks a top-level chapter; any other value links to the chapter with that CHAPTER_ID.
		 */
		public long CHAPTER_PID = -1;
		public long CHAPTER_NO = 0;
		public long CHILD_VALUE = 0;
		public boolean CHAPTER_TAKE = true;
		public String CHAPTER_NAME = null;

		public int count = 0;

		/**
		 * Returns the name cut before the first ASCII "(" or, failing that, the first full-width
		 * "（". For example, "Intro (2)" gives "Intro " with the trailing space kept; a name with
		 * neither bracket is returned whole.
		 */
		public String getDescription() {
			if (CHAPTER_NAME == null) {
				return null;
			} else {
				int index = CHAPTER_NAME.indexOf("(");
				if (index < 0)
					index = CHAPTER_NAME.indexOf("（");
				if (index < 0)
					return CHAPTER_NAME;
				else
					return CHAPTER_NAME.substring(0, index);
			}
		}

		public String toString() {
			return this.CHAPTER_NAME;
		}

		/**
		 * Adds this chapter's ancestors to chp, nearest first, recursing upward until it reaches a
		 * root or an ancestor already present in chp. For example, with C under B and B under A,
		 * calling this on C appends B and then A. Every item in asource with the parent's id is
		 * added.
		 */
		public void addParentTo(List<Chapter> chp, List<Chapter> asource) {
			if (this.CHAPTER_PID != -1) {
				boolean found = false;
				for (Chapter item : chp) {
					if (item.CHAPTER_ID == this.CHAPTER_PID) {
						found = true;
						break;
					}
				}
				if (found) {
					return;
				}

				for (Chapter item : asource) {
					if (item.CHAPTER_ID == this.CHAPTER_PID) {
						chp.add(item);
						item.addParentTo(chp, asource);
					}
				}
			}
		}
	}
}
