/*
 * A composite question that owns a list of sub-questions and derives its own selection state and
 * score from theirs. addQuestion links each child back to this root and copies the root's answer
 * count to alternative-style children.
 */
package cn.prirenix.app.application.question;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RootQuestion extends Question {
	//如判定为套题，则每个小题（或大题）都含有父，顶级
	public List<Question> questions;
	public RootQuestion(@NonNull String html, Question parent) {
		super(0, html, parent);
		questions=new ArrayList<Question>();
	}
	public void addQuestion(Question q){
		q.setParent(this);
		questions.add(q);
		// The root's answer count and the child's type must both be set before the child is added,
		// because later changes are not copied.
		if(q.type.getOption()==EQuestionStyle.Alternative){
			q._answerCount=_answerCount;
		}
	}
	public void removeQuestion(Question q){
		questions.remove(q);
	}
	public int questionCount(){
		return questions.size();
	}
	/**
	 * Requires questions to still be an ArrayList, since the public field is cast.
	 */
	public void trimToAnswerCount(){
		((ArrayList<?>) questions).trimToSize();
	}
	@Override
	public String getRightAnswer() {
		return null;
	}

	/**
	 * 只要有一个选择了，即为选择了
	 */
	@Override
	public boolean hasSelected() {
		boolean t=false;
		for(Question q:questions)
			t|=q.hasSelected();
		return t;
	}
	/**
	 * 套题要求全部小题都选择了。
	 */
	@Override
	public boolean allSelected() {
		// With no sub-questions, allSelected and isChoosingRight give true while hasSelected and
		// hasChoosingWrong give false.
		boolean t=true;
		for(Question q:questions)
			t&=q.hasSelected();
		return t;
	}
	/**
	 * 有错的存在，则为true
	 */
	@Override
	public boolean hasChoosingWrong() {
		boolean t=false;
		for(Question q:questions)
			t|=q.hasChoosingWrong();
		return t;  
	}
	/**
	 * 全对才为对
	 */
	@Override
	public boolean isChoosingRight() {
		boolean t=true;
		for(Question q:questions)
			t&=q.isChoosingRight();
		return t; 
	}
	@Override
	public double getScore(long score) {
		// Each right part earns score/c by whole-number long division. For example, 10 over 3
		// parts gives 3 each, so two right parts give 6.0. With no parts the loop never divides.
		double s=0;int c=questionCount();
    	for(int i=0;i<c;i++){
    		Question q=questions.get(i);
    		if(q.isChoosingRight())
    			s+=Math.floor(score/c);
    	}
    	return s;
	}

}
