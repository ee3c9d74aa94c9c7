/*
 * Keeps menu items in the order they were added, through the LinkedHashMap. getMenuMap hands out
 * the live map itself, which Reader clears and refills.
 */
package com.miverel.reader.zlibrary.ui.android.library;

import android.view.MenuItem;

import com.miverel.reader.zlibrary.core.app.MenuNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 已注册的菜单项，按菜单栏顺序保存
 */
public final class MenuRegistry {

    private final Map<MenuItem, MenuNode> menuMap = new LinkedHashMap<MenuItem, MenuNode>();

    public Map<MenuItem, MenuNode> getMenuMap() {
        return menuMap;
    }
}
