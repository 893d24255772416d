/*
 * Flattens a question tree into the list this ArrayAdapter shows. The given question comes first,
 * then, depth first, each RootQuestion's subquestions sorted by questionCode, so each root is
 * followed by its whole subtree. Root rows act as non-clickable headers and item ids are exercise
 * ids. Subclasses supply the row views and the choice-question setup.
 */
package cn.prirenix.app.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.prirenix.app.application.HTML;
import cn.prirenix.app.application.question.ChoiceQuestion;
import cn.prirenix.app.application.question.Question;
import cn.prirenix.app.application.question.RootQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class QuestionAdapter extends ArrayAdapter<Question> {

	private Question _question;

	public Question getQuestion() {
		return _question;
	}

	public QuestionAdapter(Context context, Question question) {
		super(context, 0, new ArrayList<Question>());
		this._question = question;
		this.addToBases(_question);
	}

	/**
	 * Appends questions in pre-order and sorts each RootQuestion's questions list in place, so the
	 * caller's tree is reordered too. For example, codes 3, 1, 2 are listed as 1, 2, 3 after their
	 * root. Each call appends again, so adding a question twice lists it twice.
	 */
	public void addToBases(Question question) {
		this.add(question);
		if (question instanceof RootQuestion) {
			Collections.sort(((RootQuestion) question).questions, new Comparator<Question>() {
				@Override
				public int compare(Question lhs, Question rhs) {
					return (int) (lhs.questionCode - rhs.questionCode);
				}
			});
			for (Question item : ((RootQuestion) question).questions)
				addToBases(item);
		}
	}

	@Override
	public boolean isEnabled(int position) {
		Question question = this.getItem(position);
		// Only non-root rows respond to clicks.
		return !(question instanceof RootQuestion);
	}

	protected void setTextViewValue(TextView view, String prefix, String value) {
		// Trimming keeps null as null. A blank string becomes empty but still counts as present,
		// so the view shows just the prefix.
		value = this.trim(value);
		if (value == null) {
			view.setText(null);
			view.setVisibility(TextView.GONE);
		} else {
			view.setText(HTML.fromHtml(getContext(), prefix + value));
			view.setVisibility(TextView.VISIBLE);
		}
	}

	protected abstract void initCheckQuestionView(LayoutInflater layoutInflater, View rootView, ChoiceQuestion question);

	protected abstract void initRadioQuestionView(LayoutInflater layoutInflater, View rootView, ChoiceQuestion question);

	private String trim(String value) {
		return value == null ? null : value.trim();
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the question's exerciseID, not from the position.
		Question question = this.getItem(position);
		return question.exerciseID;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
