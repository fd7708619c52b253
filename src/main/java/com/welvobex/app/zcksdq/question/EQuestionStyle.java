package com.welvobex.app.zcksdq.question;

/**
 * 题目的作答方式，默认情况下等于 EQuestionType.getOption() 的值
 */
public enum EQuestionStyle {
    /**
     * Answering style; several question types share one style.
     */
    UnKnow,     // 未知
    Radio,      // 单项选择
    Check,      // 多项选择
    Subjective, // 主观分析
    Alternative,// 备选答案
    FillIn,     // 填空
    };
