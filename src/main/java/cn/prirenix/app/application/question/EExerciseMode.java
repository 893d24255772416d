package cn.prirenix.app.application.question;

/**
 * 考试模式
 */
public enum  EExerciseMode {
    /**
     * Where exercise questions come from, by chapter or hand-picked.
     */
    CHAPTER,//章节出题
    QUESTIONS;//手动选题
}
