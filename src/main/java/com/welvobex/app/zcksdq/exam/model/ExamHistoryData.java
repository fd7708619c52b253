/*
 * Holds the ID, exam type, CHILD_VALUE, time and score of one history record, each of which starts
 * at zero.
 */
package com.welvobex.app.zcksdq.exam.model;

public class ExamHistoryData {
	public long HISTORY_ID;
	public long EXAM_TYPE_ID;
	public long CHILD_VALUE;
	public long HISTORY_TIME;
	public long HISTORY_SCORE;

	public ExamHistoryData() {
		super();
		this.HISTORY_ID = 0;
		this.EXAM_TYPE_ID = 0;
		this.CHILD_VALUE = 0;
		this.HISTORY_TIME = 0;
		this.HISTORY_SCORE = 0;
	}

}
