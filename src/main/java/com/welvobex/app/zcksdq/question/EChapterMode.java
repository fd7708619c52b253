package com.welvobex.app.zcksdq.question;

/**
 * app 支持多种查看模式
 *
 * */
public enum EChapterMode {
    /**
     * Viewing modes the app supports.
     */
    Exercise,   // 做题
    Reader,     // 浏览
    Exam,       // 模拟考试
    Wrong,      // 错题
}
