/*
 * Keeps the loaded subject tree in two static structures: ITEMS groups nodes into lists by depth,
 * and ITEM_MAP indexes them by id as a string. addItem finds a node's depth by following parent
 * ids through ITEM_MAP, so a parent must be added before its children. clearItems empties both and
 * leaves one empty list at index 0.
 */
package com.welvobex.app.zcksdq.subject.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 科目信息管理
 */

public class SubjectContent {
    /**
     * An array of items.
     */
    public static List<List<SubjectCategory>> ITEMS = new ArrayList<>();

    /**
     * A map of items, by ID.
     */
    public static Map<String, SubjectCategory> ITEM_MAP = new HashMap<>();

    static {
        clearItems();
    }

    /**
     * 清空科目目录结构
     */
    public static void clearItems() {
        if (ITEMS != null) {
            ITEMS.clear();
            ITEMS.add(new ArrayList<SubjectCategory>());
        }

        if (ITEM_MAP != null)
            ITEM_MAP.clear();
    }

    /**
     * 清理指定目录层级所有数据
     * @param level 指定目录层级
     */
    public static void removeLevel(int level) {
        // Clears the list in place rather than removing it, so ITEMS keeps its size and deeper
        // levels keep their indices.
        if (level >= ITEMS.size()) return;

        List<SubjectCategory> items = ITEMS.get(level);
        if (items != null) {
            for (SubjectCategory item : items) {
                // 清除 Map
                ITEM_MAP.remove(String.valueOf(item.id));
            }

            items.clear();
        }
    }

    /**
     * 添加一个科目Item
     */
    public static void addItem(SubjectCategory item) {
        // 先获取父菜单所在层
        int level = getLevel(item, 0);
        if (level < 0) {
            Log.e("SubjectContent", "科目[" + item.content + "]找不到父级菜单");
            return;
        }

        // Grows ITEMS to level+2 lists, so there is always one spare list past the deepest level
        // used. For example, with one list and level 1, two lists are added and index 1 exists.
        if ((level - ITEMS.size() + 2) > 0) {
            // 创建额外需要空列表
            createEmptyList(level - ITEMS.size() + 2);
        }

        // 每个科目根据父级菜单在不同的层级
        ITEMS.get(level).add(item);

        // 每个科目ID都不同
        ITEM_MAP.put(String.valueOf(item.id), item);

    }

    /**
     * 获取每个科目所在的层级
     */
    public static int getLevel(SubjectCategory item, int level) {
        // A parent of -1 marks a top node, which lands at level 1; its children land at 2, and so
        // on, so addItem never fills index 0. A parent id missing from ITEM_MAP yields -1.
        if (item.parent == -1) {
            // 顶层
            return level + 1;
        }

        System.out.println(item.content + "父ID:" + item.parent);

        SubjectCategory obj = ITEM_MAP.get(String.valueOf(item.parent));
        if (obj != null) {
            return getLevel(obj, level + 1);
        }

        return -1;
    }

    /**
     * 创建size个列表
     */
    private static void createEmptyList(int size) {
        for (int i = 0; i < size; i++) {
            ITEMS.add(new ArrayList<SubjectCategory>());
        }
    }
}
