/*
 * Renders a question and its sub-questions as rows a learner can answer. Each choice is written
 * straight into the question model, then notifyDataSetChanged rebuilds every row from that model.
 * The static mode, together with each question's highlight state, decides whether a row shows
 * right and wrong colours, the right answer and the analysis, and whether its inputs stay
 * editable. getView picks the input kind for each row: check boxes or radio buttons for a
 * ChoiceQuestion, a horizontal row of radio buttons for an AlternativeQuestion, and a text field
 * with a finish button for a SubjectiveQuestion.
 */
package cn.prirenix.app.application.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.prirenix.app.application.HTML;
import cn.prirenix.app.application.R;
import cn.prirenix.app.application.question.AlternativeQuestion;
import cn.prirenix.app.application.question.Answer;
import cn.prirenix.app.application.question.ChoiceQuestion;
import cn.prirenix.app.application.question.EAnswerHighlightType;
import cn.prirenix.app.application.question.EQuestionStyle;
import cn.prirenix.app.application.question.Question;
import cn.prirenix.app.application.question.SubjectiveQuestion;

/**
 * 做题用的适配器：一题及其小题，可选择作答
 */
public class QuestionExerciseAdapter extends QuestionAdapter {

    public enum EMode {
        Exercise,//练习，选择后立即显示对错、答案和解析
        Exam,//考试，不显示对错
        Over//交卷后，全部显示结果
    }

    /**
     * Shared by every page; ExerciseActivity and ExamActivity set it.
     */
    public static EMode mode = EMode.Exercise;

    /**
     * Text colours returned by getHighlightColor; in Exam mode every option uses DEFAULT_COLOR.
     */
    static final int DEFAULT_COLOR = Color.parseColor("#333333");
    static final int RIGHT_COLOR = Color.parseColor("#2E9E3E");
    static final int WRONG_COLOR = Color.parseColor("#E53935");

    public QuestionExerciseAdapter(Context context, Question question) {
        super(context, question);
    }

    /**
     * 题号前缀，大题带题型名称
     */
    static String getContentPrefix(Question question) {
        // A top-level question gets its code and a dot, then its title in 【】 unless
        // descriptionTitle is null; code 3 with title 单选题 gives "3. 【单选题】". A sub-question gets
        // its code in parentheses, so code 2 gives "(2) ".
        if (question.getParent() == null)
            return question.questionCode + ". " + (question.descriptionTitle == null ? "" : "【" + question.descriptionTitle + "】");
        return "(" + question.questionCode + ") ";
    }

    /**
     * Not-chosen right options are coloured only once the question shows its result.
     */
    static int getHighlightColor(EAnswerHighlightType type, boolean showResult) {
        // ChoosingWrong marks a picked wrong option; None and any type not listed fall to the
        // default colour.
        switch (type) {
            case ChoosingRight:
                return RIGHT_COLOR;
            case NotChoosingButRight:
                return showResult ? RIGHT_COLOR : DEFAULT_COLOR;
            case ChoosingWrong:
                return WRONG_COLOR;
            default:
                return DEFAULT_COLOR;
        }
    }

    /**
     * Over shows every result; Exercise shows it once the choice is wrong or complete (a multiple
     * choice that is right so far stays open); Exam never does.
     */
    private boolean isShowResult(Question question) {
        // Over is checked first, so after hand-in every row shows its result, even one that was
        // never answered.
        if (mode == EMode.Over)
            return true;
        if (mode != EMode.Exercise)
            return false;
        EAnswerHighlightType type = question.getHighlightType();
        return type == EAnswerHighlightType.ChoosingRight || type == EAnswerHighlightType.ChoosingWrong;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A recycled row keeps its old children, text and listeners, so every part below is set
        // again for the current question.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.question_exercise_cell, parent, false);
        Question question = getItem(position);
        // Passed down to the alternative and subjective builders so their inputs lock and colour
        // in step with the right answer and analysis.
        boolean showResult = isShowResult(question);

        setTextViewValue((TextView) convertView.findViewById(R.id.questionContent), getContentPrefix(question), question.html);

        LinearLayout answerGroup = (LinearLayout) convertView.findViewById(R.id.answerGroup);
        // Drops the previous question's option views before new ones are added.
        answerGroup.removeAllViews();
        // Alternative options sit side by side with equal widths; all other kinds are stacked.
        answerGroup.setOrientation(question instanceof AlternativeQuestion ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (question instanceof ChoiceQuestion) {
            // A ChoiceQuestion whose type option is Check gets check boxes; every other style gets
            // single-choice radio buttons.
            if (question.type.getOption() == EQuestionStyle.Check)
                initCheckQuestionView(inflater, convertView, (ChoiceQuestion) question);
            else
                initRadioQuestionView(inflater, convertView, (ChoiceQuestion) question);
        } else if (question instanceof AlternativeQuestion) {
            initAlternativeQuestionView(answerGroup, (AlternativeQuestion) question, showResult);
        }
        // Called for every question, not only subjective ones, so a reused row hides a text field
        // and button it may still show.
        initSubjectiveQuestionView(convertView, question, showResult);

        // The right answer and analysis get null instead of their text until showResult is true,
        // so in Exam mode their content is never passed before hand-in.
        setTextViewValue((TextView) convertView.findViewById(R.id.rightAnswer), "正确答案：",
                showResult ? question.getRightAnswer() : null);
        setTextViewValue((TextView) convertView.findViewById(R.id.analytical), "解析：",
                showResult && question.analytical != null ? question.analytical.html : null);
        return convertView;
    }

    @Override
    protected void initCheckQuestionView(LayoutInflater layoutInflater, View rootView, final ChoiceQuestion question) {
        LinearLayout answerGroup = (LinearLayout) rootView.findViewById(R.id.answerGroup);
        boolean showResult = isShowResult(question);
        for (final Answer answer : question.answers) {
            CheckBox button = new CheckBox(getContext());
            initAnswerButton(button, answer, showResult);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each box toggles only its own answer; the redraw then recomputes colours and
                    // may lock the options once the question shows its result.
                    answer.selected = ((CheckBox) v).isChecked();
                    notifyDataSetChanged();
                }
            });
            answerGroup.addView(button);
        }
    }

    @Override
    protected void initRadioQuestionView(LayoutInflater layoutInflater, View rootView, final ChoiceQuestion question) {
        LinearLayout answerGroup = (LinearLayout) rootView.findViewById(R.id.answerGroup);
        boolean showResult = isShowResult(question);
        for (final Answer answer : question.answers) {
            RadioButton button = new RadioButton(getContext());
            initAnswerButton(button, answer, showResult);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons are not in a RadioGroup, so every other answer is cleared here
                    // to keep exactly one selected.
                    for (Answer item : question.answers)
                        item.selected = (item == answer);
                    notifyDataSetChanged();
                }
            });
            answerGroup.addView(button);
        }
    }

    private void initAnswerButton(CompoundButton button, Answer answer, boolean showResult) {
        // The label is the option code, a dot and the option's HTML, rendered through
        // HTML.fromHtml.
        button.setText(HTML.fromHtml(getContext(), answer.getCode() + ". " + answer.html));
        button.setChecked(answer.selected);
        // 显示结果后不能再改
        button.setEnabled(!showResult);
        // In Exam mode every option is painted in the default colour, so a choice gives no hint of
        // being right or wrong.
        button.setTextColor(mode == EMode.Exam ? DEFAULT_COLOR : getHighlightColor(answer.getHighLightType(), showResult));
    }

    private void initAlternativeQuestionView(LinearLayout answerGroup, final AlternativeQuestion question, boolean showResult) {
        for (int i = 0; i < question.getAnswerCount(); i++) {
            final int location = i;
            boolean selected = question.getSelected() == i;
            // The right options form a bit mask in which option i is right when bit i is set. With
            // a correct value of 5 (binary 101), options 0 and 2 are right and option 1 is not.
            boolean right = (question.getCorrectAnswerValue() & (1L << i)) > 0;
            // Derives the highlight state from the selection and the mask: chosen and right,
            // chosen and wrong, right but not chosen, or none.
            EAnswerHighlightType type = selected ? (right ? EAnswerHighlightType.ChoosingRight : EAnswerHighlightType.ChoosingWrong)
                    : (right ? EAnswerHighlightType.NotChoosingButRight : EAnswerHighlightType.None);
            RadioButton button = new RadioButton(getContext());
            button.setText(question.getAnswerCode(i));
            button.setChecked(selected);
            button.setEnabled(!showResult);
            button.setTextColor(mode == EMode.Exam ? DEFAULT_COLOR : getHighlightColor(type, showResult));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    question.setSelected(location);
                    notifyDataSetChanged();
                }
            });
            // A width of 0 with weight 1 splits the row evenly among the options.
            answerGroup.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * The answer field and its button show only for a SubjectiveQuestion. The button (Exercise
     * mode) ends the question so that its analysis shows.
     */
    private void initSubjectiveQuestionView(View rootView, Question question, boolean showResult) {
        EditText editText = (EditText) rootView.findViewById(R.id.answerText);
        Button button = (Button) rootView.findViewById(R.id.answerButton);
        // 复用的行先去掉上一题的监听
        TextWatcher watcher = (TextWatcher) editText.getTag();
        // The tag holds the watcher that this row's field last used. Without removing it, a reused
        // row would go on writing typed text into the previous question's answer.
        if (watcher != null)
            editText.removeTextChangedListener(watcher);
        editText.setTag(null);
        if (!(question instanceof SubjectiveQuestion)) {
            editText.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            return;
        }
        final SubjectiveQuestion subjective = (SubjectiveQuestion) question;
        // A null answer shows as empty text.
        String text = subjective.answer == null ? "" : subjective.answer;
        // setText runs only when the text differs, so a redraw leaves the field's text and cursor
        // alone. The old watcher is already off, so this setText does not write back into any
        // answer.
        if (!text.equals(editText.getText().toString()))
            editText.setText(text);
        editText.setEnabled(!showResult);
        editText.setVisibility(View.VISIBLE);
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field stores null, the same state as never answered.
                subjective.answer = s.length() > 0 ? s.toString() : null;
            }
        };
        editText.addTextChangedListener(watcher);
        editText.setTag(watcher);

        // The finish button shows only in Exercise mode and only before the result shows; Exam and
        // Over end questions through hand-in.
        button.setVisibility(mode == EMode.Exercise && !showResult ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A question finished with nothing typed gets "" instead of null before setOver,
                // so its answer is no longer null.
                if (subjective.answer == null)
                    subjective.answer = "";
                subjective.setOver(true);
                notifyDataSetChanged();
            }
        });
    }
}
