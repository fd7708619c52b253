/*
 * A leaf subject in the menu tree that carries its registrations and answers two questions:
 * whether any registration is active, and when the latest one ends. The no-argument isValid shifts
 * the device clock by RegisterInfo.serverTimeValue before checking.
 */
package com.welvobex.app.zcksdq.subject.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 科目-归属于子类(如：语文) 多个注册码
 */

public class SubjectItem extends SubjectCategory {
    public ArrayList<RegisterInfo> infos = null; // 注册码

    public SubjectItem(JSONObject json) {
        super(json);

        this.type = Type.NORMAL;
    }

    public SubjectItem(long id, String content) {
        super(id, content);

        this.type = Type.NORMAL;
    }

    // 注册码是否有效
    public boolean isValid(long time) {
        // 未注册
        if (this.infos == null) return false;

        for (RegisterInfo info : this.infos) {
            if (info.isValid(time)) {
                // 其中一条注册码有效,则此科目为有效
                return true;
            }
        }

        return false;
    }

    public boolean isValid() {
        return isValid(new Date().getTime() + RegisterInfo.serverTimeValue);
    }

    // 获取过期时间
    public Date getExpireDate() {
        // 未注册
        if (this.infos == null) return null;

        // Keeps the largest expireTime. With registrations ending at 3000 and 9000 ms the result
        // is 9000, while an empty list leaves 0 and returns null.
        long time = 0;
        for (RegisterInfo info : this.infos) {
            long tmp = info.expireTime.getTime();
            if (tmp > time) {
                time = tmp;
            }
        }
        return time > 0 ? new Date(time) : null;
    }

    // 获取过期时间字符串描述(yyyy-MM-dd)
    public String getExpireString() {
        Date expireDate = getExpireDate();

        if (expireDate == null) return "未知";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(expireDate);
    }
}
