/*
 * Represents one node of the subject menu tree, built from an id and text or from JSON holding
 * product_id, product_name and product_pid. The numeric parent id links the node to its parent
 * through SubjectContent. setParent keeps a separate, optional object link, and neither link
 * updates the other. SubjectItem extends this class for leaf subjects.
 */
package com.welvobex.app.zcksdq.subject.model;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科目-父级,菜单
 *
 */
public class SubjectCategory {
    public enum Type {
        CATEGORY,   // 菜单
        NORMAL,     // 未注册的科目
        REGISTERED; // 已注册的科目

        /**
         * Any unknown code, including -1, maps to CATEGORY, so rawValue and fromRawValue
         * round-trip for all three constants.
         */
        public static Type fromRawValue(int type) {
            switch (type) {
                case 0:
                    return NORMAL;
                case 1:
                    return REGISTERED;
                default:
                    return CATEGORY;
            }
        }

        public long rawValue() {
            switch (this) {
                case NORMAL:
                    return 0;
                case REGISTERED:
                    return 1;
                case CATEGORY:
                    return -1;
            }

            return -1;
        }
    }

    public long id;                                     // ID值
    public String content;                              // 内容描述
    protected @NonNull Type type = Type.CATEGORY;       // 类型,默认为菜单
    public long parent;                                 // 父级ID
    public long order = 0;                              // 排序值
    public boolean enabled = true;                      // 是否启用Item,针对Item有效
    public boolean hidden = false;                      // 是否隐藏显示
    public ArrayList<SubjectCategory> childs = null;    // 子菜单

    /**
     * The reference is weak, so a child does not keep its parent alive. getParent returns null
     * once the parent has been collected or if it was never set.
     */
    private WeakReference<SubjectCategory> _weakParent; // 父级引用,跟parent对应
    public SubjectCategory getParent() {
        return _weakParent == null ? null : _weakParent.get();
    }
    public void setParent(SubjectCategory parent) {
        if (_weakParent != null) {
            _weakParent.clear();
        }
        if (parent == null) {
            this._weakParent = null;
        } else {
            this._weakParent = new WeakReference<>(parent);
        }
    }

    public Type getType() {
        // The result comes from the runtime class and its registrations, not from the type field.
        // A SubjectItem with at least one RegisterInfo is REGISTERED, one whose list is null or
        // empty is NORMAL, and every other node is CATEGORY.
        if (this instanceof SubjectItem) {
            SubjectItem subjectItem = (SubjectItem) this;

            if (subjectItem.infos != null && subjectItem.infos.size() > 0) {
                return Type.REGISTERED;
            }

            return Type.NORMAL;
        }

        return Type.CATEGORY;
    }

    public SubjectCategory(long id, String content) {
        this.id = id;
        this.content = content;
        this.parent = 0;
    }

    public SubjectCategory(String json) {
        try {
            init(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SubjectCategory(JSONObject json) {
        init(json);
    }

    public void init(JSONObject json) {
        // Only keys that are present overwrite a field. On a fresh object, an absent key leaves id
        // or parent at 0 and content null.
        if (json.has("product_id")) {
            this.id = json.optLong("product_id", 0);
        }
        if (json.has("product_name")) {
            this.content =  json.optString("product_name");
        }
        if (json.has("product_pid")) {
            this.parent = json.optLong("product_pid", -1);
        }

    }

    @Override
    public String toString() {
        return this.content;
    }
}
