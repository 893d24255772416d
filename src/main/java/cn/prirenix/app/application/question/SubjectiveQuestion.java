/*
 * A free-text question that counts as answered once answer is non-null. The flag set through
 * setOver drives allSelected, hasChoosingWrong and isChoosingRight alike, and getScore always
 * returns 0.
 */
package cn.prirenix.app.application.question;

import android.support.annotation.NonNull;

public class SubjectiveQuestion extends Question {
	public String answer=null;
	public SubjectiveQuestion(@NonNull String html, Question parent) {
		super(0, html, parent);
	}
	private boolean _over=false;
	public void setOver(boolean b){
		_over=b;
	}
	@Override
	public boolean hasSelected() {
		return answer!=null;
	}

	@Override
	public boolean allSelected() {
		return _over;
	}

	@Override
	public boolean hasChoosingWrong() {
		return _over;
	}

	@Override
	public boolean isChoosingRight() {
		return _over;
	}

	@Override
	public String getRightAnswer() {
		return null;
	}

	@Override
	public double getScore(long score) {
		return 0;
	}

}
