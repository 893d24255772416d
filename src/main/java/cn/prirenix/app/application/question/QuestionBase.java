/*
 * Stores a question's HTML and a weak link to its parent Question, so a child never keeps its
 * parent alive, and getParent returns null once that parent is gone or was set to null.
 */
package cn.prirenix.app.application.question;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class QuestionBase {
    private WeakReference<Question> _weakParent;
    @NonNull
    public String html;
    public QuestionBase(@NonNull String html,Question parent){
    	this.html=html;
    	setParent(parent);
    }
    public void setParent(Question parent){
    	if(_weakParent!=null)
    		_weakParent.clear();
		if(parent==null){
			_weakParent=null;
		}else{
			_weakParent=new WeakReference<Question>(parent);
		}
    }
    public Question getParent(){
    	return _weakParent==null?null:_weakParent.get();
    }
}
