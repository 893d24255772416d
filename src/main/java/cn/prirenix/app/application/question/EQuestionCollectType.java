package cn.prirenix.app.application.question;

/**
 * 收藏类型
 */
public enum EQuestionCollectType {
    /**
     * Same names as ENoteType, but no raw value mapping is defined here.
     */
    UnKnow,//未知收藏类型
    None,//未收藏
    Like,//喜欢收藏
    Note;//笔记收藏
}
