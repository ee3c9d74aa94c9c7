/*
 * Holds no fields, and the private constructor prevents any instance.
 */
package com.miverel.reader.res;

/**
 * 菜单图标的反射查找表：public static int 字段名为图标名
 */
public final class DrawableIds {

    private DrawableIds() {
    }
}
