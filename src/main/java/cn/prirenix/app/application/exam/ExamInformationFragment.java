/*
 * Shows the exam setup screen: a segmented picker of exam types above a list of the current exam's
 * question quotas, with a button that starts the exam. The list adapter puts three fixed rows in
 * front of the data: two headings and a strip of tags for the subjects selected in childValue.
 * Tapping the first heading's edit control or the tag strip asks the listener to switch to the
 * settings tab. Picking another type writes examTypeID and reloads the adapter from
 * getCurrentExamDatas(), and onResume reloads it the same way each time the fragment returns.
 * examTypeID is written here and childValue only read; both live in ExamFragment.
 */
package cn.prirenix.app.application.exam;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.adapter.QuestionExerciseAdapter;
import cn.prirenix.app.application.model.ExamData;

import java.util.ArrayList;
import java.util.Map;

import lib.custom.util.IIntentData;
import lib.custom.widget.flowlayout.FlowLayout;
import lib.custom.widget.segmented.SegmentedGroup;

/**
 * 钻题设置的考试配置
 */
public class ExamInformationFragment extends ExamFragment {

    /**
     * Stores the type id and the subject mask in the arguments bundle, under the same keys
     * ExamHistoryFragment uses.
     */
    public static ExamInformationFragment newInstance(long examTypeID, long childValue) {
        ExamInformationFragment fragment = new ExamInformationFragment();
        Bundle args = new Bundle();
        args.putLong("EXAM_TYPE_ID", examTypeID);
        args.putLong("CHILD_VALUE", childValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 初始化参数
    private Bundle initArguments() {
        Bundle args = new Bundle();
        args.putLong("EXAM_TYPE_ID", examTypeID);
        args.putLong("CHILD_VALUE", childValue);
        setArguments(args);
        return args;
    }

    // adapter
    private ArrayAdapter<ExamData> _adapter;

    // 必须要覆盖的创建接口
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exam_information, container, false);

        // 考试类型
        final SegmentedGroup group = (SegmentedGroup) view.findViewById(R.id.segmentedRadioGroup);
        // The buttons are rebuilt from the exam types every time the view is created, so any
        // children already in the group are dropped first.
        group.removeAllViews();

        // 获取考试类型数据
        Map.Entry<Integer, String>[] examTypes = getExamTypes();

        // 如果考试类型未设置，则直接设置第一个
        if (examTypeID == 0) {
            // A type id of 0 means no type is chosen yet, so the first entry of the array is
            // taken; an empty array would throw here.
            examTypeID = examTypes[0].getKey();
        }

        // 创建单选按钮
        for (Map.Entry<Integer, String> entry : examTypes) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.segmented_button, null);
            button.setText(entry.getValue());
            // Only the button matching examTypeID starts checked.
            button.setChecked(examTypeID == entry.getKey());
            // The view id is set to the exam type key, so checkedId in the change listener below
            // is directly the type id to store.
            button.setId(entry.getKey().intValue());
            group.addView(button);
        }

        // 设置颜色保持一致
        group.setTintColor(getResources().getColor(R.color.main_tint_color),
                getResources().getColor(android.R.color.white));

        // adapter
        _adapter = new ArrayAdapter<ExamData>(getActivity(), 0, getCurrentExamDatas()) {

            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            // Three fixed rows come before the data; for example, five exam entries give a count
            // of eight.
            public int getCount() {
                return super.getCount() + 3;
            }

            public ExamData getItem(int position) {
                // Positions 0 to 2 are the fixed rows and carry no data. From position 3 on, the
                // index is shifted back, so position 3 yields entry 0.
                if (position < 3) {
                    return null;
                }

                return super.getItem(position - 3);
            }

            private void setTextViewString(TextView textView, String value) {
                textView.setText(value);
            }

            public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater inflater = LayoutInflater.from(getContext());
                // convertView is ignored and a fresh row is inflated on every call. The four row
                // kinds use three layouts while the adapter reports only one view type, so a
                // recycled view could have the wrong layout.
                View view = null;

                switch (position) {
                    case 0:
                        view = inflater.inflate(R.layout.exam_information_group, null);
                        setTextViewString((TextView) view.findViewById(android.R.id.title), "考试额外抽题范围");
                        View v = view.findViewById(android.R.id.edit);
                        v.setVisibility(View.VISIBLE);
                        // Row 0 is the extra-range heading; its edit control opens the settings
                        // tab through _clickListener.
                        v.setOnClickListener(_clickListener);
                        break;

                    case 1:
                        view = inflater.inflate(R.layout.exam_child_subjects_cell, null);
                        ((TextView) view.findViewById(android.R.id.title)).setVisibility(View.GONE);
                        // 考试子科目
                        FlowLayout childsGroup = (FlowLayout) view.findViewById(R.id.cardGroup);
                        childsGroup.removeAllViews();

                        // 获取子科目名字
                        Map.Entry<Long, String>[] childsSubjects = ExamInformationFragment.this.getChildSubjects();
                        for (Map.Entry<Long, String> entry : childsSubjects) {
                            // Uses the same bitmask test as the history rows, but against the
                            // current childValue; childValue 6 with keys 1, 2 and 4 tags the
                            // second and third subjects.
                            if ((childValue & entry.getKey().longValue()) > 0) {
                                TextView textView = (TextView) inflater.inflate(R.layout.child_subject_view, null);
                                textView.setText(entry.getValue());
                                childsGroup.addView(textView);
                            }
                        }

                        // 如果没有子科目，则添加未包涵额外范围的提示
                        if (childsGroup.getChildCount() == 0) {
                            // Adds a placeholder tag when no subject bit is set, so the row is
                            // never blank.
                            TextView textView = (TextView) inflater.inflate(R.layout.child_subject_view, null);
                            textView.setText("尚未包涵额外范围");
                            childsGroup.addView(textView);
                        }

                        // 设置点击跳转
                        childsGroup.setClickable(true);
                        // The whole tag strip is clickable and leads to the settings tab, just
                        // like the heading's edit control.
                        childsGroup.setOnClickListener(_clickListener);
                        break;

                    case 2:
                        view = inflater.inflate(R.layout.exam_information_group, null);
                        setTextViewString((TextView) view.findViewById(android.R.id.title), "考试随机抽题条件");
                        // Row 2 heads the random-draw conditions, which cannot be edited here, so
                        // its edit control is hidden.
                        view.findViewById(android.R.id.edit).setVisibility(View.GONE);
                        break;

                    default:
                        view = inflater.inflate(R.layout.exam_information_cell, null);
                        // The position here is at least 3, so getItem returns a real entry and not
                        // the null used for the fixed rows.
                        ExamData examData = getItem(position);
                        setTextViewString((TextView) view.findViewById(android.R.id.title), examData.QUESTION_TITLE);
                        // EXAM_NUMBER is the question quota shown beside the question title.
                        setTextViewString((TextView) view.findViewById(android.R.id.text1), String.valueOf(examData.EXAM_NUMBER));
                        break;
                }

                return view;
            }
        };

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(_adapter);

        // 改变考试类型的监听
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids are exam type keys, so the checked id is stored as the new type
                // before the list is reloaded for it.
                examTypeID = checkedId;

                _adapter.clear();
                // addAll exists only from API 11; on older versions the entries are added one by
                // one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    _adapter.addAll(getCurrentExamDatas());
                } else {
                    for (ExamData data : getCurrentExamDatas()) {
                        _adapter.add(data);
                    }
                }
                _adapter.notifyDataSetChanged();
            }
        });

        // button 监听
        view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is fetched at click time, so it matches the type chosen at that moment;
                // it is then passed to the exam as a parcelable list with request code 0.
                final ArrayList<ExamData> datas = getCurrentExamDatas();

                _listener.startActivityForResult(ExamActivity.class, new IIntentData() {
                    @Override
                    public void setData(Intent intent) {
                        intent.putExtra("navigation.title", getString(R.string.main_button_title4));
                        intent.putParcelableArrayListExtra("exam.datas", datas);
                        intent.putExtra("exam.child.value", childValue);
                        intent.putExtra("exam.type.id", examTypeID);
                        intent.putExtra("exam.mode.default", QuestionExerciseAdapter.EMode.Exam);
                    }
                }, 0);
            }
        });

        // return view
        return view;
    }

    /**
     * Reloads the question list every time the fragment resumes, so changes made on other tabs
     * show up. onCreateView always runs before onResume, so _adapter is already set.
     */
    public void onResume() {
        super.onResume();

        // adapter 清空
        _adapter.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _adapter.addAll(getCurrentExamDatas());
        } else {
            for (ExamData data : getCurrentExamDatas()) {
                _adapter.add(data);
            }
        }
        _adapter.notifyDataSetChanged();
    }

    // 点击改变子科目范围
    private View.OnClickListener _clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the heading's edit control and the tag strip route here to switch to the
            // settings tab.
            _listener.onGotoSetting();
        }
    };
}
