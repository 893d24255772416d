/*
 * Represents a chapter node in a tree list, holding a parent link, number and name, and can be
 * passed between components as a Parcelable. addParentTo walks up the parent links to collect the
 * ancestors found in a given list. getDescription trims a bracketed note from the end of the name.
 */
package cn.prirenix.app.application.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lib.custom.adapter.TreeListAdapter;

public class Chapter extends TreeListAdapter.Item<Chapter> implements Parcelable {
    public long CHAPTER_PID = -1;
    public long CHAPTER_NO = 0;
    public long CHILD_VALUE = 0;
    public boolean CHAPTER_TAKE = true;
    public String CHAPTER_NAME = null;

    public int count = 0;

    /**
     * Recursive: each parent found in universal is appended and then asked for its own parent. A
     * chapter with pid 5, where 5 has pid 2 and 2 has pid -1, yields [5, 2]. The early return for
     * a parent already in outParents avoids repeated work when several calls share one list.
     */
    public void addParentTo(List<Chapter> outParents, List<Chapter> universal) {
        if(CHAPTER_PID == -1) {
            return;
        }

        //检查是否已经添加
        for (Chapter item: outParents) {
            if(item.id == CHAPTER_PID) {
                return;
            }
        }

        //添加父结点
        for (Chapter item: universal) {
            if(item.id == CHAPTER_PID) {
                outParents.add(item);
                item.addParentTo(outParents, universal);
            }
        }
    }

    public String getDescription() {
        if(CHAPTER_NAME == null) {
            return null;
        }
        // The ASCII bracket is searched first and the full-width one only if it is absent; for
        // "Intro(12)" the result is "Intro".
        int index = CHAPTER_NAME.indexOf("(");
        if(index < 0)
            index = CHAPTER_NAME.indexOf("（");
        if(index < 0) {
            return CHAPTER_NAME;
        }
        return CHAPTER_NAME.substring(0, index);
    }

    public Chapter() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including the inherited id;
     * changing one side without the other corrupts unparceled chapters.
     */
    protected Chapter(Parcel in) {
        id = in.readLong();
        CHAPTER_PID = in.readLong();
        CHAPTER_NO = in.readLong();
        CHILD_VALUE = in.readLong();
        CHAPTER_TAKE = in.readByte() != 0;
        CHAPTER_NAME = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        //写入内容
        parcel.writeLong(id);
        parcel.writeLong(CHAPTER_PID);
        parcel.writeLong(CHAPTER_NO);
        parcel.writeLong(CHILD_VALUE);
        parcel.writeByte((byte)(CHAPTER_TAKE?1:0));
        parcel.writeString(CHAPTER_NAME);
        parcel.writeInt(count);
    }

    public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };
}
