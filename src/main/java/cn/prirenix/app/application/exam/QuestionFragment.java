/*
 * Shows one practice question with its bottom bar. It also provides showQuestion, the helper that
 * this page and the exam page both use to put an adapter's rows into a LinearLayout. Choices
 * redraw through a DataSetObserver that refreshes those rows in place. Collect and note actions go
 * to the host activity through OnStateBarListener, and updateNoteState then reads noteType again
 * so both buttons match what the host stored.
 */
package cn.prirenix.app.application.exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.adapter.QuestionExerciseAdapter;
import cn.prirenix.app.application.question.ENoteType;
import cn.prirenix.app.application.question.Question;
import cn.prirenix.app.application.widget.CheckButton;
import cn.prirenix.app.application.widget.EBottomButton;

/**
 * 练习的一页：一道题及底部按钮栏(上题、下题、收藏、笔记、答题卡)
 */
public class QuestionFragment extends Fragment {

    private Question _question;
    private OnStateBarListener _listener;
    private CheckButton _collectButton;
    private CheckButton _noteButton;

    public static QuestionFragment newInstance(Question question) {
        QuestionFragment fragment = new QuestionFragment();
        fragment._question = question;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);

        // The adapter is not kept here; the observer registered in showQuestion holds it and
        // redraws on each change.
        showQuestion(getActivity(), _question, (LinearLayout) view.findViewById(R.id.questionContainer));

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
                    case COLLECT:
                        // Asks to collect when the button is not checked and to uncollect when it
                        // is. The button's state is then taken from noteType rather than toggled
                        // here.
                        _listener.collectQuestion(_question, !button.isChecked());
                        updateNoteState();
                        break;
                    case NOTE:
                        showNoteDialog();
                        break;
                    case CARD:
                        _listener.changeCardState(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        new CheckButton(view.findViewById(R.id.prevButton), EBottomButton.PREV).setOnClickedListener(listener);
        new CheckButton(view.findViewById(R.id.nextButton), EBottomButton.NEXT).setOnClickedListener(listener);
        _collectButton = new CheckButton(view.findViewById(R.id.collectButton), EBottomButton.COLLECT, "已收藏", "收藏");
        _collectButton.setOnClickedListener(listener);
        _noteButton = new CheckButton(view.findViewById(R.id.noteButton), EBottomButton.NOTE, "已笔记", "笔记");
        _noteButton.setOnClickedListener(listener);
        new CheckButton(view.findViewById(R.id.cardButton), EBottomButton.CARD).setOnClickedListener(listener);
        updateNoteState();

        return view;
    }

    /**
     * Shows the question's rows in the group and redraws them after each choice, reusing the rows
     * already there, as ReaderListActivity does.
     */
    static QuestionExerciseAdapter showQuestion(Activity activity, Question question, final LinearLayout group) {
        final QuestionExerciseAdapter adapter = new QuestionExerciseAdapter(activity, question);
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Row i reuses the group's i-th child when one exists, so a redraw updates views
                // in place; only rows beyond the current child count are added.
                for (int i = 0; i < adapter.getCount(); i++) {
                    View child = group.getChildAt(i);
                    View view = adapter.getView(i, child, group);
                    if (child == null)
                        group.addView(view);
                }
            }
        };
        adapter.registerDataSetObserver(observer);
        // This first call builds the rows, since no change has been signalled yet.
        observer.onChanged();
        return adapter;
    }

    /**
     * Like and Note both count as collected (as the DB helper stores them).
     */
    private void updateNoteState() {
        _collectButton.setChecked(_question.noteType.rawValue() > 1);
        _noteButton.setChecked(_question.noteType == ENoteType.Note);
    }

    private void showNoteDialog() {
        final EditText editText = new EditText(getActivity());
        editText.setHint("输入笔记内容，清空即删除笔记");
        // Only an existing Note pre-fills the text; any other note type starts empty.
        editText.setText(_question.noteType == ENoteType.Note ? _question.note : null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("笔记");
        dialog.setView(editText);
        dialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text goes to the host as typed, including an empty string; updateNoteState
                // then reflects whatever the host stored in noteType.
                _listener.noteQuestion(_question, editText.getText().toString());
                updateNoteState();
            }
        });
        // Cancel closes the dialog without touching the note.
        dialog.setNegativeButton("取消", null);
        dialog.create().show();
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
        // Cleared so the detached fragment keeps no reference to the activity.
        _listener = null;
    }

    public interface OnStateBarListener {
        void onPrev();

        void onNext();

        void collectQuestion(Question question, boolean isCollect);

        void noteQuestion(Question question, String text);

        void changeCardState(boolean isOpen);
    }
}
