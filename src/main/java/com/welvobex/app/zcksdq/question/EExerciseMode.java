/*
 * Selects whether questions are answered by chapter or by question type.
 */
package com.welvobex.app.zcksdq.question;

public enum EExerciseMode {
    CHAPTER,        // 按章节作答
    QUESTIONS,      // 按题目类型作答
}
