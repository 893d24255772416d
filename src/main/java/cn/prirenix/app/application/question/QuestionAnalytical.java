/*
 * Analysis text for a question, where the placeholders 略, null and &nbsp;null, in any case, become
 * an empty string.
 */
package cn.prirenix.app.application.question;

import android.support.annotation.NonNull;

public class QuestionAnalytical extends QuestionBase{
	public QuestionAnalytical(@NonNull String html,Question parent){
		super(html,parent);
		if(html==null){
			html="";
		}
		if(html.equalsIgnoreCase("略")||html.equalsIgnoreCase("null")||html.equalsIgnoreCase("&nbsp;null")){
			this.html="";
		}
	}
}
