/*
 * Single or multiple choice question whose options are Answer objects in a list. The list index
 * sets each option's bit (index n is 2^n) against the correct-answer bitmask: adding an option
 * marks it right from its bit, and the user's selection is rebuilt as a bitmask from the options'
 * selected flags, then compared with the correct value for an all-or-nothing score.
 */
package cn.prirenix.app.application.question;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择问题的实体对象
 */
public class ChoiceQuestion extends Question {

    /**
     * 所有的选项
     */
    public List<Answer> answers = new ArrayList<>();

    /**
     * 初始化方法
     * @param correctAnswerValue 正确答案代码
     * @param html 答案html内容
     * @param parent 父节点
     */
    public ChoiceQuestion(long correctAnswerValue, @NonNull String html, Question parent) {
        super(correctAnswerValue, html, parent);
    }

    /**
     * 在列表中添加一个选择项目对象
     * @param answer 选项对象
     */
    public void addAnswer(Answer answer) {
        // Recreates the list if it was set to null from outside, since the field is public.
        if (answers == null) {
            answers = new ArrayList<>();
        }
        // The bit comes from the option's position before it is added; with correct value 6
        // (binary 110) the first option (bit 1) is wrong, the second (bit 2) and third (bit 4) are
        // right.
        long selectedValue = (long)Math.pow(2, answers.size());
        answer.right = (_correctAnswerValue & selectedValue) > 0;
        answer.setParent(this);
        answers.add(answer);
    }

    /**
     * 通过下标的方式获取选择项对象
     * @param location 下标位置
     * @return 选择项对象
     */
    public Answer getAnswer(int location) {
        return answers.get(location);
    }

    /**
     * 返回选择项对象的总数
     * @return 总数
     */
    public long answerCount() {
        return answers.size();
    }

    /**
     * 删掉某个选择项
     * @param answer 选择项对象
     */
    public void removeAnswer(Answer answer) {
        // Later options move down one index, so their bits in the correct value move down too.
        int index = answers.indexOf(answer);
        // Removes the removed option's bit and shifts higher bits down by one. Example: value 1011
        // binary, removing index 1 keeps the low part 1 and moves 10 (from 1011 shifted right 2)
        // up by 1 to 100, giving 101. An option not in the list makes remove return false, so the
        // value is unchanged.
        if (answers.remove(answer))
            _correctAnswerValue = (_correctAnswerValue & ((1L << index) - 1)) | ((_correctAnswerValue >> (index + 1)) << index);
    }

    /**
     * 获取用户选择的值
     * @return 选择的计算值
     */
    public long getSelectedValue() {
        long selectedValue = 0;
        for (int index = 0; index < answers.size(); ++index) {
            Answer answer = answers.get(index);
            if (answer.selected) {
                // Example: options 0 and 2 selected give 1 | 4 = 5.
                selectedValue |= (long)(Math.pow(2, index));
            }
        }
        return selectedValue;
    }

    /**
     * 把列表大小降到适合
     */
    public void trimToAnswerCount() {
        ((ArrayList<Answer>)answers).trimToSize();
    }

    /**
     * 排序选项
     */
    public void sortAnswers() {
    }

    @Override
    public EAnswerHighlightType getHighlightType() {
        // With no options there is nothing to select, so the question is shown as a right answer
        // the user did not pick.
        if (answerCount() == 0) {
            return EAnswerHighlightType.NotChoosingButRight;
        }
        return super.getHighlightType();
    }

    @Override
    public String getRightAnswer() {
        StringBuilder buffer = new StringBuilder();
        for (Answer answer : answers) {
            if (answer.right) {
                char code = (char) answer._code;
                buffer.append("<span style=\"background:#BDD3F7\">");
                buffer.append(code);
                buffer.append(" : ");
                buffer.append(answer.html);
                buffer.append("</span> ");
            }
        }
        return new String(buffer);
    }

    @Override
    public boolean hasSelected() {
        return getSelectedValue() > 0;
    }

    @Override
    public boolean allSelected() {
        return hasSelected();
    }

    @Override
    public boolean hasChoosingWrong() {
        // True as soon as one selected option is not right; right options left unselected do not
        // count here.
        for (Answer answer : answers) {
            if (!answer.right && answer.selected) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChoosingRight() {
        return getSelectedValue() == _correctAnswerValue;
    }

    @Override
    public double getScore(long allScore) {
        if (isChoosingRight()) {
            return allScore;
        }
        return 0f;
    }
}
