/*
 * Option of a choice question: a character code, its HTML text, and flags for selected, right and
 * highlight. The selected and right flags decide which of four highlight types the option shows,
 * and two options are equal when both their exercise id and code match.
 */
package cn.prirenix.app.application.question;

import android.support.annotation.NonNull;

/**
 * 问题的选项对象
 */
public class Answer extends QuestionBase {

    /**
     * 用户做题的唯一代码
     */
    public long exerciseID;

    /**
     * 选项代码
     */
    protected int _code = 0;

    /**
     * 选项的值，一般是 2的0次幂，2的1次幂，2的2次幂，2的3次幂
     * 公式如下: 2^n, n : 0,1,2,3,4,5,6
     */
    protected int _value = 0;

    /**
     * 选项是否被选中
     */
    public boolean selected = false;

    /**
     * 是否需要高亮
     */
    public boolean highlight = false;

    /**
     * 该选项是否正确
     */
    public boolean right = false;

    /**
     * Starts with exerciseID 0, so options are told apart by code until an exercise id is set.
     */
    public Answer(int code, @NonNull String html, Question parent) {
        super(html, parent);
        exerciseID = 0;
        _code = code;
    }

    /**
     * 获取该答案的高亮类型
     * @return 高亮类型
     */
    public EAnswerHighlightType getHighLightType() {
        // Order matters: selected-and-right is tested before the lone right and lone selected
        // cases; an option that is neither gets None.
        if (selected && right) {
            //选中并且是对的
            return EAnswerHighlightType.ChoosingRight;
        } else if (!selected && right) {
            //未选中, 但答案是对的
            return EAnswerHighlightType.NotChoosingButRight;
        } else if (selected) {
            // 选中但是错的
            return EAnswerHighlightType.ChoosingWrong;
        } else {
            // 未选中并且是错的
            // 没有高亮属性
            return EAnswerHighlightType.None;
        }
    }

    /**
     * 获取选项的code，一般是A, B, C...
     * @return 选项代码
     */
    public String getCode() {
        StringBuilder result = new StringBuilder();
        // The stored code is a character value, so 65 becomes "A".
        char code = (char)_code ;
        result.append(code);
        return new String(result);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (object instanceof Answer) {
            // Equality ignores the HTML text and flags: same exercise id and same code count as
            // the same option.
            return ((Answer) object).exerciseID == exerciseID
                    && ((Answer) object)._code == _code;
        } else {
            return super.equals(object);
        }

    }

    @Override
    public String toString() {
        StringBuilder code = new StringBuilder();
        code.append((char)_code);
        code.append(" : ");
        code.append(html.trim());
        return new String(code);
    }
}
