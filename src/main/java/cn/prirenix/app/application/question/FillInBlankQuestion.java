/*
 * Cloze question with a correct value of 0 that answers every checking method with a fixed result:
 * never selected, never right or wrong, no right-answer text (null) and a score of 0.
 */
package cn.prirenix.app.application.question;

import android.support.annotation.NonNull;

/**
 * 完形填空问题实体类
 */
public class FillInBlankQuestion extends Question {

    public FillInBlankQuestion(@NonNull String html, Question parent) {
        super(0, html, parent);
    }

    @Override
    public boolean hasSelected() {
        return false;
    }

    @Override
    public boolean allSelected() {
        return false;
    }

    @Override
    public boolean hasChoosingWrong() {
        return false;
    }

    @Override
    public boolean isChoosingRight() {
        return false;
    }

    @Override
    public String getRightAnswer() {
        return null;
    }

    @Override
    public double getScore(long allScore) {
        return 0;
    }

}
