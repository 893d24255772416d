package cn.prirenix.app.application.model;

public enum EChapterMode {
    /**
     * The mode in which a chapter's questions are presented.
     */
    Exercise, //练习模式
    Reader, //朗读模式
    Exam,  //考试模式
    Wrong, //错题模式
}
