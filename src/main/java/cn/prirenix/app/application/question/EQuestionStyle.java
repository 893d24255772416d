package cn.prirenix.app.application.question;

/**
 * 问题的样式
 */
public enum EQuestionStyle {
    /**
     * Produced by EQuestionType.getOption, where several question types share one style.
     */
    UnKnow,     // 未知
    Radio,      // 单选
    Check,      // 多选
    Subjective, // 主观题目
    Alternative,// 备选答案
    FillIn;     // 完形填空

}
