/*
 * Models one registration record for a subject and can be passed between Android components as a
 * Parcelable. SubjectItem keeps a list of these and asks each one whether it covers a given
 * moment. The parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must change together.
 */
package com.welvobex.app.zcksdq.subject.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 注册码
 */
public class RegisterInfo implements Parcelable {
    // 和服务器时间差 单位为毫秒
    public static long serverTimeValue = 0;

    public long id = 0;                 // 注册码ID
    public long subjectID = 0;          // 所属科目ID

    public String imei = null;          // IMEI
    public String card = null;          // 充值卡号
    public Date createTime = null;      // 该记录创建时间
    public Date expireTime = null;      // 失效时间
    public Date validTime = null;       // 生效时间

    public RegisterInfo() {
    }

    public RegisterInfo(Parcel parcel) {
        this.id = parcel.readLong();
        this.subjectID = parcel.readLong();
        this.imei = parcel.readString();
        this.card = parcel.readString();
        this.createTime = new Date(parcel.readLong());
        this.expireTime = new Date(parcel.readLong());
        this.validTime = new Date(parcel.readLong());
    }

    @Override
    public String toString() {
        // Both validTime and expireTime must be set, since both are formatted to day precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return "生效日期: " + sdf.format(this.validTime) + "\n失效日期: " + sdf.format(this.expireTime);
    }

    // 注册码是否有效
    public boolean isValid(long time) {
        // The window is open at the start and closed at the end. With validTime at 1000 ms and
        // expireTime at 5000 ms, a time of 1000 gives false, 1001 and 5000 give true, and 5001
        // gives false.
        return (time > this.validTime.getTime() && time <= this.expireTime.getTime());
    }

    public static final Parcelable.Creator<RegisterInfo> CREATOR = new Parcelable.Creator<RegisterInfo>() {
        public RegisterInfo createFromParcel(Parcel source) {
            return new RegisterInfo(source);
        }

        public RegisterInfo[] newArray(int size) {
            return new RegisterInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.subjectID);
        dest.writeString(this.imei);
        dest.writeString(this.card);
        // All three dates must be non-null here, because each is read through getTime() and sent
        // as epoch milliseconds.
        dest.writeLong(this.createTime.getTime());
        dest.writeLong(this.expireTime.getTime());
        dest.writeLong(this.validTime.getTime());
    }
}
