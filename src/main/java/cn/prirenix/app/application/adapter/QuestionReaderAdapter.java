/*
 * Shows a question and its sub-questions read-only, with no inputs. Content uses the same prefix
 * as the exercise adapter. Choice options are coloured as if the result were already shown,
 * followed by the right answer, the analysis and the learner's note. Every row is rebuilt from the
 * question each time getView runs.
 */
package cn.prirenix.app.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prirenix.app.application.HTML;
import cn.prirenix.app.application.R;
import cn.prirenix.app.application.question.Answer;
import cn.prirenix.app.application.question.ChoiceQuestion;
import cn.prirenix.app.application.question.ENoteType;
import cn.prirenix.app.application.question.EQuestionStyle;
import cn.prirenix.app.application.question.Question;

/**
 * 只读的题目适配器：内容、选项(标出正确项)、正确答案和解析
 */
public class QuestionReaderAdapter extends QuestionAdapter {

    public QuestionReaderAdapter(Context context, Question question) {
        super(context, question);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (convertView == null)
            convertView = inflater.inflate(R.layout.question_reader_item_cell, parent, false);
        Question question = getItem(position);

        setTextViewValue((TextView) convertView.findViewById(R.id.questionContent),
                QuestionExerciseAdapter.getContentPrefix(question), question.html);

        LinearLayout answerGroup = (LinearLayout) convertView.findViewById(R.id.answerGroup);
        // A reused row still holds the previous question's options, so they are removed first.
        answerGroup.removeAllViews();
        // Only choice questions list their options; other kinds show only content, answer,
        // analysis and note.
        if (question instanceof ChoiceQuestion) {
            if (question.type.getOption() == EQuestionStyle.Check)
                initCheckQuestionView(inflater, convertView, (ChoiceQuestion) question);
            else
                initRadioQuestionView(inflater, convertView, (ChoiceQuestion) question);
        }

        setTextViewValue((TextView) convertView.findViewById(R.id.rightAnswer), "正确答案：", question.getRightAnswer());
        setTextViewValue((TextView) convertView.findViewById(R.id.analytical), "解析：",
                question.analytical == null ? null : question.analytical.html);
        // The note shows only when noteType is Note; every other type passes null in place of the
        // text.
        setTextViewValue((TextView) convertView.findViewById(R.id.noteContent), "笔记：",
                question.noteType == ENoteType.Note ? question.note : null);
        return convertView;
    }

    @Override
    protected void initCheckQuestionView(LayoutInflater layoutInflater, View rootView, ChoiceQuestion question) {
        // Check and radio questions look the same when read-only, so both lead to addAnswerViews.
        addAnswerViews(rootView, question);
    }

    @Override
    protected void initRadioQuestionView(LayoutInflater layoutInflater, View rootView, ChoiceQuestion question) {
        addAnswerViews(rootView, question);
    }

    private void addAnswerViews(View rootView, ChoiceQuestion question) {
        LinearLayout answerGroup = (LinearLayout) rootView.findViewById(R.id.answerGroup);
        for (Answer answer : question.answers) {
            TextView textView = new TextView(getContext());
            textView.setText(HTML.fromHtml(getContext(), answer.getCode() + ". " + answer.html));
            // showResult is always true here, so right options the learner did not choose are
            // still coloured as right.
            textView.setTextColor(QuestionExerciseAdapter.getHighlightColor(answer.getHighLightType(), true));
            answerGroup.addView(textView);
        }
    }
}
