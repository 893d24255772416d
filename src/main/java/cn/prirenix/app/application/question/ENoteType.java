/*
 * Mark type of a question with integer codes for storage: None, Like and Note map to 1, 2 and 3,
 * and any other number reads as UnKnow, which writes back as 0.
 */
package cn.prirenix.app.application.question;

/**
 * 问题的标记类型
 */
public enum  ENoteType {
    UnKnow,//未知类型，一般不会出现这种类型
    None,//没有任何标记
    Like,//喜欢
    Note;//笔记

    public static ENoteType fromRawValue(int rawValue) {
        switch (rawValue) {
            case 1:
                return None;
            case 2:
                return Like;
            case 3:
                return Note;
            default:
                return UnKnow;
        }
    }

    public int rawValue() {
        switch (this) {
            case None:
                return 1;
            case Like:
                return 2;
            case Note:
                return 3;
            default:
                return 0;
        }
    }
}
