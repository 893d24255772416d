/*
 * Holds one registration of a product on a device, with creation, start and expiry times, read
 * from a database row or a Parcel. isValid tests a time against the start-to-expiry window. The
 * static serverTimeValue is the offset Product adds to the device clock before that test.
 */
package cn.prirenix.app.application.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisterInfo implements Parcelable {
    public long id = 0; //ID
    public long productID = 0; //产品ID
    public String imei = null; //IMEI
    public String card = null; //卡序列号
    public Date createTime = null; //创建日期
    public Date expireTime = null; //过期时间
    public Date validTime = null; //生效时间

    //与服务器的时间差
    public static long serverTimeValue = 0;

    public RegisterInfo() {

    }

    public RegisterInfo(Cursor c) {
        this.id = c.getLong(c.getColumnIndex("_id"));
        // productID copies the row id instead of reading a column of its own.
        this.productID = this.id;
        this.imei = c.getString(c.getColumnIndex("imei"));
        this.card = c.getString(c.getColumnIndex("card"));
        this.createTime = new Date(c.getLong(c.getColumnIndex("create_time")));
        this.expireTime = new Date(c.getLong(c.getColumnIndex("expire_time")));
        this.validTime = new Date(c.getLong(c.getColumnIndex("valid_time")));
    }

    public RegisterInfo(Parcel in) {
        this.id = in.readLong();
        this.productID = in.readLong();
        this.imei = in.readString();
        this.card = in.readString();
        this.createTime = new Date(in.readLong());
        this.expireTime = new Date(in.readLong());
        this.validTime = new Date(in.readLong());
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return "生效日期: " + format.format(validTime)
                + "\n失效日期: " + format.format(expireTime);
    }

    public boolean isValid(long timeValue) {
        // Both ends are inclusive: with validTime 1000 and expireTime 5000, times 1000 and 5000
        // are valid and 5001 is not.
        if(timeValue >= validTime.getTime() && timeValue <= expireTime.getTime()) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(productID);
        parcel.writeString(imei);
        parcel.writeString(card);
        // All three dates must be non-null here, or getTime throws NullPointerException; they are
        // written in the order the Parcel constructor reads them.
        parcel.writeLong(createTime.getTime());
        parcel.writeLong(expireTime.getTime());
        parcel.writeLong(validTime.getTime());
    }

    public static final Parcelable.Creator<RegisterInfo> CREATOR = new Parcelable.Creator<RegisterInfo>() {
        @Override
        public RegisterInfo createFromParcel(Parcel in) {
            return new RegisterInfo(in);
        }

        @Override
        public RegisterInfo[] newArray(int i) {
            return new RegisterInfo[i];
        }
    };
}
