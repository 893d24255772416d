/*
 * Holds one exam question entry with its type, counts, score and question text, and travels
 * between components as a Parcelable. The Parcel constructor and writeToParcel must keep the same
 * field order. The user's answer in result is not written to the parcel, so an unparceled copy
 * starts with result 0.
 */
package cn.prirenix.app.application.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamData implements Parcelable {
    public long EXAM_ID = 0;
    public long EXAM_TYPE_ID = 0;
    public long CHILD_VALUE = 0;
    public long QUESTION_ID = 0;
    public long EXAM_NUMBER = 0;
    public long EXAM_SCORE = 0;
    public long EXAM_NO = 0;
    /**
     * Written and read as an int, unlike the long fields around it.
     */
    public int  QUESTION_TYPE = 0;
    public String EXAM_TYPE_NAME = null;
    public String QUESTION_TITLE = null;
    public String QUESTION_CONTENT = null;

    //用户输入结果
    public int  result = 0;

    public ExamData() {
    }

    public ExamData(Parcel in) {
        EXAM_ID = in.readLong();
        EXAM_TYPE_ID = in.readLong();
        CHILD_VALUE = in.readLong();
        QUESTION_ID = in.readLong();
        EXAM_NUMBER = in.readLong();
        EXAM_SCORE = in.readLong();
        EXAM_NO = in.readLong();
        QUESTION_TYPE = in.readInt();
        EXAM_TYPE_NAME = in.readString();
        QUESTION_TITLE = in.readString();
        QUESTION_CONTENT = in.readString();
    }

    @Override
    public String toString() {
        // With type name "A", title "B", 10 questions and score 2 this yields "A>B>10道>2分"; null
        // strings appear as "null".
        return EXAM_TYPE_NAME + ">" + QUESTION_TITLE + ">" + EXAM_NUMBER + "道>" +  EXAM_SCORE + "分";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(EXAM_ID);
        parcel.writeLong(EXAM_TYPE_ID);
        parcel.writeLong(CHILD_VALUE);
        parcel.writeLong(QUESTION_ID);
        parcel.writeLong(EXAM_NUMBER);
        parcel.writeLong(EXAM_SCORE);
        parcel.writeLong(EXAM_NO);
        parcel.writeInt(QUESTION_TYPE);
        parcel.writeString(EXAM_TYPE_NAME);
        parcel.writeString(QUESTION_TITLE);
        parcel.writeString(QUESTION_CONTENT);
    }

    public static final Parcelable.Creator<ExamData> CREATOR = new Parcelable.Creator<ExamData>() {
        @Override
        public ExamData createFromParcel(Parcel in) {
            return new ExamData(in);
        }

        @Override
        public ExamData[] newArray(int size) {
            return new ExamData[size];
        }
    };
}
