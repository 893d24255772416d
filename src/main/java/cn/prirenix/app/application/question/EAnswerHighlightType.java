package cn.prirenix.app.application.question;

/**
 * 答案的高亮类型
 */
public enum EAnswerHighlightType {
    /**
     * Returned by Answer.getHighLightType from its selected and right flags.
     */
    None,//不高亮
    ChoosingRight, //正确
    NotChoosingButRight, //没有选中，但是正确
    ChoosingWrong;//选择的错误
}
