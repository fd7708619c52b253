/*
 * Holds one exam question row with its type, score and text fields, and carries it between
 * components as a Parcelable. The Parcel constructor reads the fields in the same fixed order that
 * writeToParcel writes them, and CREATOR relies on that order to rebuild instances.
 */
package com.welvobex.app.zcksdq.exam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamData implements Parcelable {

	public long EXAM_ID;
	public long EXAM_TYPE_ID;
	public long CHILD_VALUE;
	public long QUESTION_ID;
	public long EXAM_NUMBER;
	public long EXAM_SCORE;
	public long EXAM_NO;
	public int QUESTION_TYPE;
	public String EXAM_TYPE_NAME;
	public String QUESTION_TITLE;
	public String QUESTION_CONTENT;
	/**
	 * This field is not written to the parcel, so copies rebuilt through CREATOR start with 0.
	 */
	public int result;

	public ExamData() {
		super();
		this.EXAM_ID = 0;
		this.EXAM_TYPE_ID = 0;
		this.CHILD_VALUE = 0;
		this.QUESTION_ID = 0;
		this.EXAM_NUMBER = 0;
		this.EXAM_SCORE = 0;
		this.EXAM_NO = 0;
		this.QUESTION_TYPE = 0;
		this.EXAM_TYPE_NAME = null;
		this.QUESTION_TITLE = null;
		this.QUESTION_CONTENT = null;
		this.result = 0;
	}

	/**
	 * Reads must match writeToParcel field for field, so a new field has to go in at the same
	 * position in both methods.
	 */
	public ExamData(Parcel in){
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
		// The fields are joined with '>' and the 道 and 分 suffixes, so type "A", title "B", 10 and
		// 80 give A>B>10道>80分, and a null name prints as "null".
		return EXAM_TYPE_NAME + ">" + QUESTION_TITLE + ">" + EXAM_NUMBER + "道>" + EXAM_SCORE + "分";
	}

	public static final Parcelable.Creator<ExamData> CREATOR
		=   new Parcelable.Creator<ExamData>() {

			@Override
			public ExamData createFromParcel(Parcel in) {
				return new ExamData(in);
			}
			@Override
			public ExamData[] newArray(int size) {
				return new ExamData[size];
			}
		};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		// The order here sets the parcel layout: seven longs, one int, then three strings.
		out.writeLong(EXAM_ID);
		out.writeLong(EXAM_TYPE_ID);
		out.writeLong(CHILD_VALUE);
		out.writeLong(QUESTION_ID);
		out.writeLong(EXAM_NUMBER);
		out.writeLong(EXAM_SCORE);
		out.writeLong(EXAM_NO);
		out.writeInt(QUESTION_TYPE);
		out.writeString(EXAM_TYPE_NAME);
		out.writeString(QUESTION_TITLE);
		out.writeString(QUESTION_CONTENT);
	}

}
