/*
 * Shows the direct children of one chapter as a list, with the parent's name as the title and the
 * chapter's own name beneath it. The chapter travels through fragment arguments: newInstance
 * writes its fields, children and parent into a Bundle, and onCreate reads them back under the
 * same keys into a new Chapter and the chapters array. onCreateView binds that array to the list,
 * and a tap hands the chosen child to the host activity, which onAttach requires to implement
 * OnChapterListener.
 */
package cn.prirenix.app.application.chapter;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.model.Chapter;

import java.util.Arrays;
import java.util.Collections;

public class ChapterListFragment extends Fragment {
    private static final String CHAPTER_ID = "chapter.id";
    private static final String CHAPTER_PID = "chapter.pid";
    private static final String CHAPTER_NO = "chapter.no";
    private static final String CHILD_VALUE = "child.value";
    private static final String CHAPTER_NAME = "chapter.name";
    private static final String CHAPTER_PARENT = "chapter.parent";
    private static final String CHAPTER_CHILD = "chapter.child";
    private static final String CHAPTER_TAKE = "chapter.take";
    private OnChapterListener _listener;
    private Chapter _chapter;
    private Chapter _parent;
    private Chapter[] chapters = null;
    /**
     * Each key written here must be read back in onCreate; a field added to Chapter but not copied
     * here is lost when the fragment is rebuilt.
     */
    public static ChapterListFragment newInstance(Chapter chapter) {
        ChapterListFragment fragment = new ChapterListFragment();
        Bundle args = new Bundle();
        args.putLong(CHAPTER_ID, chapter.id);
        args.putLong(CHAPTER_PID, chapter.CHAPTER_PID);
        args.putLong(CHAPTER_NO, chapter.CHAPTER_NO);
        args.putLong(CHILD_VALUE, chapter.CHILD_VALUE);
        args.putBoolean(CHAPTER_TAKE, chapter.CHAPTER_TAKE);
        args.putString(CHAPTER_NAME, chapter.CHAPTER_NAME);
        args.putParcelable(CHAPTER_PARENT, chapter.getParent());

        // The children go in as an array because a Bundle stores parcelables as arrays; a chapter
        // with no children yields an empty array.
        Chapter[] tmp = new Chapter[chapter.size()];
        tmp = chapter.toArray(tmp);
        args.putParcelableArray(CHAPTER_CHILD, tmp);
        fragment.setArguments(args);
        return fragment;
    }

    public ChapterListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the empty constructor and no arguments leaves _chapter, _parent and
        // chapters null.
        if (getArguments() != null) {
            Bundle args = getArguments();
            _chapter = new Chapter();
            _chapter.id = args.getLong(CHAPTER_ID);
            _chapter.CHAPTER_PID = args.getLong(CHAPTER_PID);
            _chapter.CHAPTER_NO = args.getLong(CHAPTER_NO);
            _chapter.CHILD_VALUE = args.getLong(CHILD_VALUE);
            _chapter.CHAPTER_TAKE = args.getBoolean(CHAPTER_TAKE);
            _chapter.CHAPTER_NAME = args.getString(CHAPTER_NAME);
            _parent = args.getParcelable(CHAPTER_PARENT);
            _chapter.setParent(_parent);
            Parcelable[] parcels = args.getParcelableArray(CHAPTER_CHILD);
            // Arguments restored from a parcel hold a plain Parcelable[], so the items are copied.
            Chapter[] temp = parcels == null ? null : Arrays.copyOf(parcels, parcels.length, Chapter[].class);
            // Clearing first makes the restored chapter hold exactly the children from the
            // arguments.
            _chapter.clear();
            if (temp != null)
                Collections.addAll(_chapter, temp);
            // An empty array keeps the adapter and the click lookup working when there are no
            // children.
            if(temp==null)
                temp=new Chapter[0];
            this.chapters = temp;
        }
    }

    @Override

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chapter_list, container, false);
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            statusBarHeight = getResources().getDimensionPixelSize(R.dimen.state_bar_height);
        view.findViewById(R.id.navigationSubFragment).setPadding(0, statusBarHeight, 0, 0);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setText(_parent.CHAPTER_NAME);
        TextView text = (TextView) view.findViewById(android.R.id.text2);
        text.setText(_chapter.CHAPTER_NAME);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Resource id 0 is passed because getView below inflates its own cell, so the adapter's
        // default layout is never used.
        listView.setAdapter(new ArrayAdapter<Chapter>(getContext(), 0, chapters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so every field of the cell is set again below.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.expandable_list_cell, null);
                }
                Chapter chapter = getItem(position);
                TextView t = (TextView) convertView.findViewById(android.R.id.title);
                t.setText(chapter.CHAPTER_NAME);
                TextView count = (TextView) convertView.findViewById(android.R.id.text1);
                count.setText(String.valueOf(chapter.count));
                // The badge is shown only for a positive count; a count of 0 hides it.
                count.setVisibility(chapter.count > 0 ? View.VISIBLE : View.GONE);
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter wraps this same array, so the clicked position indexes it directly.
                if (_listener != null)
                    _listener.onChapterChoosing(chapters[position]);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is rethrown with a message naming the activity, so a host that does not
        // implement the callback fails at attach time.
        try {
            _listener = (OnChapterListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnChapterListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps taps that arrive after detach from reaching the old
        // activity.
        _listener = null;
    }


    public interface OnChapterListener {
        void onChapterChoosing(Chapter chapter);
    }

}
