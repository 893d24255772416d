package cn.prirenix.app.application.widget;

/**
 * 底部按钮列表
 */
public enum EBottomButton {
    /**
     * 上题
     */
    PREV,

    /**
     * 下题
     */
    NEXT,

    /**
     * 收藏
     */
    COLLECT,

    /**
     * 笔记
     */
    NOTE,

    /**
     * 背题
     */
    CARD,

    /**
     * 做模
     */
    PAPER,

    /**
     * 计时
     */
    CLOCK,

    /**
     * 错误
     */
    BUG

}
