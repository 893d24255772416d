/*
 * Holds the shared state of one question: its IDs, note and wrong-answer data, an answer count and
 * the correct-answer value given to the constructor. Subclasses supply the selection checks and
 * scoring, which getHighlightType combines into one highlight state. The parent link kept by
 * QuestionBase lets getTopQuestion climb to the root, and equality rests on exerciseID alone.
 */
package cn.prirenix.app.application.question;

import android.os.Bundle;
import android.support.annotation.NonNull;

public abstract class Question extends QuestionBase{
	public long exerciseID=0,questionID=0,chapterID=0,parentID=0,topID=0,questionCode=0,version=0;
	public QuestionAnalytical analytical;
	/**
	 * 答案的数量
	 */
	protected int _answerCount=0;
	/**
	 * 正确答案
	 */
	protected long _correctAnswerValue=0;
	public EQuestionType type= EQuestionType.UnKnow;
	public ENoteType noteType= ENoteType.UnKnow;
	public String note=null,descriptionTitle=null,descriptionContent=null;
	public long noteTime=0;
	public long wrongTimes=0,wrongLastTime=0;
	/**
	 * 设置这个题目所属的答案数量，用于选择类型的题目。
	 */
	public void setAnswerCount(int count){
		_answerCount=count;
	}

	public Bundle getBundle(){
		Bundle b=new Bundle();
		return b;
	}
	protected static void putQuestionInBundle(Bundle b,Question q){
	}
	public Question(long correctAnswerValue,@NonNull String html,Question parent){
		super(html,parent);
		_correctAnswerValue=correctAnswerValue;
	}

	/**
	 * 返回正确答案
	 */
	public abstract String getRightAnswer();
	public long getCorrectAnswerValue(){
		return _correctAnswerValue;
	}

	public abstract boolean hasSelected();
	public abstract boolean allSelected();
	public abstract boolean hasChoosingWrong();
	public abstract boolean isChoosingRight();
	public abstract double getScore(long score);
	/**
	 * The checks run in this order, so a wrong pick outranks right ones. A question that is
	 * selected, has no wrong pick and is not fully right gets NotChoosingButRight, for example a
	 * multiple choice with one of its two correct options picked.
	 */
	public EAnswerHighlightType getHighlightType() {
        if (!hasSelected())
            return EAnswerHighlightType.None;
        else if (hasChoosingWrong())
            return EAnswerHighlightType.ChoosingWrong;
        else if (isChoosingRight())//若存在多选，则可能选了不全的
            return EAnswerHighlightType.ChoosingRight;
        else
            return EAnswerHighlightType.NotChoosingButRight;        
    }
	public Question getTopQuestion(){
		Question q=this;
		// The loop stops at the first null parent, which also happens when a weakly held parent
		// has been reclaimed.
		while(q.getParent()!=null){
			q=q.getParent();
		}
		return q;
	}
	public boolean equals(Object obj) {
        // Two Questions with the same exerciseID are equal whatever their subclass, and null gives
        // false. Because the else pairs with the inner if, a non-Question falls through to the
        // inherited equals.
        boolean res = false;
        if (obj != null) 
            if (obj instanceof Question) 
                res = ((Question)obj).exerciseID == exerciseID;
            
            else
                res = super.equals(obj);
        
        return res;
    }
}
