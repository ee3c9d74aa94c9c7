/*
 * An immutable id and title pair. The id selects the action and icon name, and the title is the
 * shown text.
 */
package com.miverel.reader.zlibrary.core.app;

/**
 * 菜单栏中的一项：id与文本描述
 */
public final class MenuNode {

    private final String id;

    private final String title;

    public MenuNode(final String id, final String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
