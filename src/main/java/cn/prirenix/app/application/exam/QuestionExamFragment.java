/*
 * Shows one exam question through QuestionFragment.showQuestion and routes the bottom bar's
 * buttons to the host activity through OnStateBarListener. State shared by all pages lives in two
 * statics, QuestionExerciseAdapter.mode and timeEnabled. updatePage re-reads both to sync the
 * question rows, the hand-in button, the clock button and the host's timer. Hand-in goes through
 * the host's showExamResult, which receives a callback to redraw this page; other pages redraw as
 * they come into view.
 */
package cn.prirenix.app.application.exam;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.adapter.QuestionExerciseAdapter;
import cn.prirenix.app.application.question.Question;
import cn.prirenix.app.application.widget.CheckButton;
import cn.prirenix.app.application.widget.EBottomButton;

/**
 * 考试的一页：一道题及底部按钮栏(上题、下题、答题卡、交卷、计时)
 */
public class QuestionExamFragment extends Fragment {

    /**
     * Shared by every page, so pausing the clock on one page holds on all of them.
     */
    public static boolean timeEnabled = true;

    private Question _question;
    private OnStateBarListener _listener;
    private QuestionExerciseAdapter _adapter;
    private CheckButton _paperButton;
    private CheckButton _clockButton;

    public static QuestionExamFragment newInstance(Question question) {
        QuestionExamFragment fragment = new QuestionExamFragment();
        fragment._question = question;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_exam, container, false);

        // The adapter is kept so updatePage can redraw the rows after the mode changes.
        _adapter = QuestionFragment.showQuestion(getActivity(), _question,
                (LinearLayout) view.findViewById(R.id.questionContainer));

        CheckButton.OnClickedListener listener = new CheckButton.OnClickedListener() {
            @Override
            public boolean onClicked(CheckButton button) {
                switch (button.getType()) {
                    case PREV:
                        _listener.onPrev();
                        break;
                    case NEXT:
                        _listener.onNext();
                        break;
                    case CARD:
                        _listener.changeCardState(true);
                        break;
                    case PAPER:
                        // 交卷后(模式为 Over)重绘本页
                        _listener.showExamResult(new Runnable() {
                            @Override
                            public void run() {
                                updatePage();
                            }
                        });
                        break;
                    case CLOCK:
                        // Pausing works only in Exam mode; after hand-in updatePage hides the
                        // clock button, and a click would do nothing.
                        if (QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam) {
                            // The flag flips for every page and the host is told; the button shows
                            // checked while the clock is paused.
                            timeEnabled = !timeEnabled;
                            _listener.setTimeEnabled(timeEnabled);
                            button.setChecked(!timeEnabled);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        new CheckButton(view.findViewById(R.id.prevButton), EBottomButton.PREV).setOnClickedListener(listener);
        new CheckButton(view.findViewById(R.id.nextButton), EBottomButton.NEXT).setOnClickedListener(listener);
        new CheckButton(view.findViewById(R.id.cardButton), EBottomButton.CARD).setOnClickedListener(listener);
        _paperButton = new CheckButton(view.findViewById(R.id.paperButton), EBottomButton.PAPER, "成绩", "交卷");
        _paperButton.setOnClickedListener(listener);
        _clockButton = new CheckButton(view.findViewById(R.id.clockButton), EBottomButton.CLOCK, "继续", "暂停");
        _clockButton.setOnClickedListener(listener);
        // Must run after the adapter and both check buttons are set, since updatePage uses them
        // all. _listener is already set because onAttach runs before onCreateView.
        updatePage();

        return view;
    }

    /**
     * Pages made before the hand-in redraw when they come into view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null before onCreateView, when the fields updatePage needs are not set yet.
        if (isVisibleToUser && getView() != null)
            updatePage();
    }

    private void updatePage() {
        boolean isExam = QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam;
        // Rebuilds the rows so colours, answers and analysis follow the current mode.
        _adapter.notifyDataSetChanged();
        // The hand-in button shows checked whenever the mode is not Exam.
        _paperButton.setChecked(!isExam);
        _clockButton.setChecked(!timeEnabled);
        _clockButton.getView().setVisibility(isExam ? View.VISIBLE : View.GONE);
        // The host's timer runs only in Exam mode while not paused; outside Exam it is always told
        // to stop.
        _listener.setTimeEnabled(timeEnabled && isExam);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnStateBarListener, or this cast throws
        // ClassCastException.
        _listener = (OnStateBarListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    public interface OnStateBarListener {
        void onPrev();

        void onNext();

        void showExamResult(Runnable updateFragment);

        void setTimeEnabled(boolean enabled);

        void changeCardState(boolean open);
    }
}
