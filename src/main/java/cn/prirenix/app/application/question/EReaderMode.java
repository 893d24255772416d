package cn.prirenix.app.application.question;

/**
 * 阅读器工作模式
 */
public enum  EReaderMode {
    /**
     * Modes the question reader works in, with no raw values.
     */
    Chapter,//普通模式
    Note,//笔记模式
    Wrong;//错题模式
}
