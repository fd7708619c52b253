package com.welvobex.app.zcksdq.question;

/**
 * What is browsed in reader mode.
 */
public enum EReaderMode {
    Chapter,    // 浏览时分章节
    Note,       // 浏览时查看笔记
    Wrong,      // 浏览时浏览错题
}
