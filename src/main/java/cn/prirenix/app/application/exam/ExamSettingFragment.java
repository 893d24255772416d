/*
 * Lists one check box per child subject and keeps the exam's childValue bit mask in step with them
 * as boxes are ticked or cleared.
 */
package cn.prirenix.app.application.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.prirenix.app.application.R;

import java.util.Map;

/**
 * 讯息设置：选择考试额外抽题范围(子科目)
 */
public class ExamSettingFragment extends ExamFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_setting, container, false);

        LinearLayout group = (LinearLayout) view.findViewById(R.id.childSubjectGroup);
        // Each subject is one bit of the shared childValue, which the information tab shows.
        for (final Map.Entry<Long, String> entry : getChildSubjects()) {
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(entry.getValue());
            // Each map key is a bit value, and a box starts ticked when its bit is set. With
            // childValue 6 (binary 110), the subject keyed 4 starts ticked and the one keyed 1
            // does not.
            checkBox.setChecked((childValue & entry.getKey().longValue()) > 0);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking ORs the bit in; unticking clears only that bit, so with childValue
                    // 6, unticking key 4 leaves 2.
                    if (isChecked)
                        childValue |= entry.getKey().longValue();
                    else
                        childValue &= ~entry.getKey().longValue();
                }
            });
            group.addView(checkBox);
        }

        return view;
    }
}
