/*
 * Per-id decisions on whether a menu item is enabled and shown.
 */
package com.miverel.reader.fbreader.fbreader;

/**
 * 菜单项过滤：按菜单项id决定是否可用、是否可见
 */
public interface MenuItemFilter {

    boolean isEnabled(String id);

    boolean isVisible(String id);
}
