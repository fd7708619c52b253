package com.welvobex.app.zcksdq.question;

/**
 * What kind of collection a question belongs to.
 */
public enum EQuestionCollectType {
    UnKnow,     // 未知
    None,       // 无收藏
    Like,       // 喜爱
    Note,       // 笔记
}
