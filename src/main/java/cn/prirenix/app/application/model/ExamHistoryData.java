/*
 * Plain record of one exam history entry: ids, time and score.
 */
package cn.prirenix.app.application.model;

public class ExamHistoryData {
    public long HISTORY_ID = 0;
    public long EXAM_TYPE_ID  = 0;
    public long CHILD_VALUE = 0;
    public long HISTORY_TIME = 0;
    public long HISTORY_SCORE = 0;
}
