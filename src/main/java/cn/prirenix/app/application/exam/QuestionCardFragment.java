/*
 * Builds the answer card entirely from data the host activity supplies through
 * OnQuestionChangedListener: group count, group titles, questions and each button's background.
 * The listener is attached in onAttach and cleared in onDetach. Each notifyDataSetChanged throws
 * away the old card and rebuilds it, laying buttons out five to a row.
 */
package cn.prirenix.app.application.exam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.question.Question;

/**
 * 答题卡：每组一个标题，每题一个题号按钮，点击跳到该题
 * It is declared in the activity's layout, so it is made before the host has its questions;
 * the card is drawn on notifyDataSetChanged and on resume.
 */
public class QuestionCardFragment extends Fragment {

    /**
     * Buttons per row; it is also each row's weight sum.
     */
    private static final int COLUMN_COUNT = 5;

    private OnQuestionChangedListener _listener;
    private LinearLayout _cardGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_card, container, false);
        _cardGroup = (LinearLayout) view.findViewById(R.id.questionCardGroup);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Before onCreateView, or while detached, there is nowhere to draw or nothing to ask, so
        // the call does nothing; onResume draws the card later.
        if (_cardGroup == null || _listener == null)
            return;
        Context context = getActivity();
        int margin = dp(4);
        // The card is rebuilt in full, so it always matches the host's current state.
        _cardGroup.removeAllViews();
        for (int group = 0; group < _listener.getGroupCount(); group++) {
            TextView title = new TextView(context);
            title.setText(_listener.getGroupTitle(group));
            title.setTextColor(Color.parseColor("#333333"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(margin, dp(12), margin, margin);
            _cardGroup.addView(title);

            LinearLayout row = null;
            for (int child = 0; child < _listener.getChildCount(group); child++) {
                // A new row starts at every fifth child; child 7 lands in the second row, third
                // column (7 / 5 = 1, 7 % 5 = 2). row is never null when used, because child 0
                // always opens a row.
                if (child % COLUMN_COUNT == 0) {
                    row = new LinearLayout(context);
                    // 最后一行不满时按钮宽度不变
                    row.setWeightSum(COLUMN_COUNT);
                    _cardGroup.addView(row);
                }
                // Final copies of the loop indices for the click listener.
                final int groupPosition = group;
                final int childPosition = child;
                Question question = _listener.getQuestion(group, child);
                TextView button = new TextView(context);
                button.setText(String.valueOf(question.questionCode));
                button.setGravity(Gravity.CENTER);
                button.setTextColor(Color.parseColor("#333333"));
                // The host picks each button's background from its own state.
                button.setBackgroundResource(_listener.getBackgroundResource(group, child));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _listener.onQuestionChanged(groupPosition, childPosition);
                    }
                });
                // A width of 0 with weight 1 gives each button one fifth of the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(40), 1);
                params.setMargins(margin, margin, margin, margin);
                row.addView(button, params);
            }
        }
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels for the current screen.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnQuestionChangedListener, or this cast throws
        // ClassCastException.
        _listener = (OnQuestionChangedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    public interface OnQuestionChangedListener {
        void onQuestionChanged(int groupPosition, int childPosition);

        int getGroupCount();

        int getChildCount(int groupPosition);

        Question getQuestion(int groupPosition, int childPosition);

        String getGroupTitle(int groupPosition);

        int getBackgroundResource(int groupPosition, int childPosition);
    }
}
