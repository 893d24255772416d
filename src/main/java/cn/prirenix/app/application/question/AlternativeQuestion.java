/*
 * Question whose options are stored as one bitmask: option n stands for bit 2^n, and the correct
 * value is the sum of the correct options' bits. Only one option is held as selected at a time, as
 * a single bit, and the answer counts as right only when that value equals the correct value
 * exactly, giving full or zero score.
 */
package cn.prirenix.app.application.question;

import android.support.annotation.NonNull;

/**
 * 备选选项问题 的问题样式实体对象
 * 1_2_4  为备选答案，那么答案的值为 7((2的0次 + 2的1次+2的2次))
 * 例如： _correctAnswerValue为  7  则 该题目的正确答案为  1_2_4
 * ＃_startCode  为答案的起始字母, 默认为A
 */
public class AlternativeQuestion extends Question {

    /**
     * Holds 0 for nothing selected or exactly one power of two, as set by setSelected.
     */
    private long    _selectedAnswerValue = 0;//所有选中的值
    private char    _startCode = 'A';  //起始的代码

    /**
     * 初始化方法
     * @param correctAnswerValue 正确的值
     * @param html html内容
     * @param parent 父节点实体
     */
    public AlternativeQuestion(long correctAnswerValue,@NonNull String html, Question parent) {
        super(correctAnswerValue, html, parent);
    }

    /**
     * 答案总数
     * @return 答案总数
     */
    public int getAnswerCount() {
        return _answerCount;
    }

    /**
     * 根据位置获取 备选答案的代码  一般是 A、B、C、D  或者对应的索引
     * @param location 答案的索引
     * @return 该答案的代码
     */
    public String getAnswerCode(int location) {
        // Adds the index to the start letter; with the default 'A', location 2 gives "C".
        char code = (char)(_startCode + (char)location);
        StringBuilder buffer = new StringBuilder();
        buffer.append(code);
        return new String(buffer);
    }

    /**
     * 设置备选答案起始字母代码
     * @param code 代码
     */
    public void setStartCode(char code) {
        _startCode = code;
    }

    /**
     * 将某个位置的答案设置为选中
     * @param location 某个位置
     */
    public void setSelected(int location) {
        // An index outside 0..answerCount-1 clears the selection rather than throwing; a valid
        // index replaces any earlier one, e.g. location 3 stores 8.
        if (location >= _answerCount || location < 0) {
            _selectedAnswerValue = 0;
        } else {
            _selectedAnswerValue = (long)Math.pow(2, location);
        }
    }

    /**
     * Turns the stored bit back into its index by base-2 logarithm, e.g. 8 gives 3, and returns -1
     * when nothing is selected.
     */
    public int getSelected() {
        return (_selectedAnswerValue == 0) ?
                -1 : (int)(Math.log(_selectedAnswerValue) / Math.log(2));
    }

    @Override
    public String getRightAnswer() {
        StringBuilder buffer = new StringBuilder();
        // Tests each option's bit against the correct value; with 3 options and correct value 5
        // (binary 101), options A and C are each wrapped in a highlight span.
        for (int index = 0; index < _answerCount; ++index) {
            long location = (long)Math.pow(2, index);
            if ((_correctAnswerValue & location) > 0) {
                buffer.append("<span style=\"background:#BDD3F7\">");
                char code = _startCode;
                code += (char)index;
                buffer.append(code);
                buffer.append("</span> ");
            }
        }
        return new String(buffer);
    }

    @Override
    public boolean hasSelected() {
        return _selectedAnswerValue > 0;
    }

    @Override
    public boolean allSelected() {
        return hasSelected();
    }

    @Override
    public boolean hasChoosingWrong() {
        return _selectedAnswerValue != _correctAnswerValue && _selectedAnswerValue > 0;
    }

    @Override
    public boolean isChoosingRight() {
        return _selectedAnswerValue == _correctAnswerValue;
    }

    @Override
    public double getScore(long allScore) {
        if (isChoosingRight()) {
            return allScore;
        }
        return 0f;
    }
}
