package com.welvobex.app.zcksdq.subject.model;

/**
 * Subject 刷新原因
 */
public enum ESubjectUpdateState {
    /**
     * Tells listeners which kind of change caused the Subject to refresh.
     */
    UPDATE_STATE,    // 更新状态
    DOWNLOAD_STATE,  // 下载状态
    REGISTER_STATE,  // 注册码状态
    BUY_CARD_STATE;  // 充值卡状态
}
