/*
 * Shows saved exam results as a list and lets the user delete a row by swiping it. onCreateView
 * builds an ArrayAdapter over getHistoryDatas(). Each row shows the record's exam type name, score
 * and time, plus subject tags picked out of its CHILD_VALUE bitmask. A one-item swipe menu is
 * attached to the list, and choosing that item takes the record out of the adapter first and then
 * out of the product database. The host has to be an ExamSettingActivity, because the type names
 * come from casting getActivity().
 */
package cn.prirenix.app.application.exam;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.db.ProductDataBaseHelper;
import cn.prirenix.app.application.model.ExamHistoryData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import lib.custom.widget.flowlayout.FlowLayout;
import lib.custom.widget.swipelist.SwipeMenu;
import lib.custom.widget.swipelist.SwipeMenuCreator;
import lib.custom.widget.swipelist.SwipeMenuItem;
import lib.custom.widget.swipelist.SwipeMenuListView;

/**
 * 考试历史成绩
 */
public class ExamHistoryFragment extends ExamFragment {

    /**
     * Packs the exam type id and the subject bitmask into the arguments bundle under
     * "EXAM_TYPE_ID" and "CHILD_VALUE", so they are kept with the fragment when it is recreated.
     */
    public static ExamHistoryFragment newInstance(long examTypeID, long childValue) {
        ExamHistoryFragment fragment = new ExamHistoryFragment();
        Bundle args = new Bundle();
        args.putLong("EXAM_TYPE_ID", examTypeID);
        args.putLong("CHILD_VALUE", childValue);
        fragment.setArguments(args);
        return fragment;
    }

    // adapter
    private ArrayAdapter<ExamHistoryData> _adapter = null;

    // 必须要覆盖的创建接口
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exam_history, container, false);

        // 考试类型
        final Map<Integer, String> examTypes = ((ExamSettingActivity) getActivity()).getExamTypes();

        // adapter
        _adapter = new ArrayAdapter<ExamHistoryData>(getActivity(), 0, getHistoryDatas()) {

            @Override
            public boolean isEnabled(int position) {
                // Every row is disabled, so a tap selects nothing; the swipe menu is the only
                // action a row offers.
                return false;
            }

            // All rows use one layout, so a recycled convertView is reused and only its contents
            // are replaced.
            public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater inflater = LayoutInflater.from(getContext());

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.exam_history_cell, null);
                }

                // data
                ExamHistoryData historyData = getItem(position);

                // The map is keyed by int while the record holds a long, hence the cast; a type
                // with no entry gives null. A type id of 0 is then replaced with the fixed
                // unit-quiz label, whatever the map holds.
                String name = examTypes.get((int) historyData.EXAM_TYPE_ID);
                if (historyData.EXAM_TYPE_ID == 0) {
                    name = "单元测验";
                }

                // title
                TextView titleView = (TextView) convertView.findViewById(android.R.id.title);
                titleView.setText(name);

                // score
                TextView scoreView = (TextView) convertView.findViewById(android.R.id.text1);
                scoreView.setText(String.valueOf(historyData.HISTORY_SCORE));

                // history time
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                TextView timeView = (TextView) convertView.findViewById(android.R.id.text2);
                // HISTORY_TIME is read as milliseconds since the epoch, as Date(long) expects, and
                // printed in the device's local time zone.
                timeView.setText(format.format(new Date(historyData.HISTORY_TIME)));

                // 考试子科目
                FlowLayout childsGroup = (FlowLayout) convertView.findViewById(R.id.cardGroup);
                // A recycled row still holds the tags of the record it showed before, so they are
                // cleared before new ones are added.
                childsGroup.removeAllViews();

                // 获取子科目名字
                Map.Entry<Long, String>[] childsSubjects = ExamHistoryFragment.this.getChildSubjects();
                for (Map.Entry<Long, String> entry : childsSubjects) {
                    // CHILD_VALUE is a bitmask and each subject key is bits of it. With
                    // CHILD_VALUE 5 and keys 1, 2 and 4, 5&1=1 and 5&4=4 pass while 5&2=0 fails,
                    // so the first and third subjects are tagged.
                    if ((historyData.CHILD_VALUE & entry.getKey().longValue()) > 0) {
                        TextView subjectView = (TextView) inflater.inflate(R.layout.child_subject_view, null);
                        subjectView.setText(entry.getValue());
                        childsGroup.addView(subjectView);
                    }
                }

                // 如果没有子科目，则添加未包涵额外范围的提示
                if (childsGroup.getChildCount() == 0) {
                    // When no bit matched, the group would be empty, so a single placeholder tag
                    // keeps the row from showing a blank area.
                    TextView subjectView = (TextView) inflater.inflate(R.layout.child_subject_view, null);
                    subjectView.setText("未包涵额外范围");
                    childsGroup.addView(subjectView);
                }

                return convertView;
            }
        };

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // set item width
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, metrics);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Called by the list to build the menu for a row; each menu gets one red delete item
            // of the width computed above.
            @Override
            public void create(SwipeMenu menu) {
                System.out.println("创建菜单");
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item width
                deleteItem.setWidth(width);
                // set item background
                deleteItem.setBackground(new ColorDrawable(
                        Color.rgb(0xF9, 0x3F, 0x25)));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // get ListView
        SwipeMenuListView listView = (SwipeMenuListView) view.findViewById(android.R.id.list);
        listView.setAdapter(_adapter);

        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // get data
                ExamHistoryData historyData = _adapter.getItem(position);
                // 从现有数据删除
                _adapter.remove(historyData);

                _adapter.notifyDataSetChanged();

                // 从数据库删除
                ProductDataBaseHelper baseHelper = new ProductDataBaseHelper(getActivity(), getProduct());
                // The database row is deleted after the in-memory one, so the list has already
                // changed when this runs. A new helper is built on every click from the fragment's
                // product.
                baseHelper.removeExamHistoryData(historyData);
                return false;
            }
        });

        // return view
        return view;
    }
}
