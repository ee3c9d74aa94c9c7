/*
 * Runs the action of a tapped popup menu item through the single ApplicationHolder, then closes
 * the main popup.
 */
package com.miverel.reader.android.fbreader;

import android.view.View;
import android.widget.AdapterView;

import com.miverel.reader.zlibrary.core.app.ApplicationHolder;
import com.miverel.reader.zlibrary.core.app.MenuNode;

import java.util.Map;

/**
 * 菜单项点击：执行菜单项的动作，然后关闭菜单
 */
final class MenuItemClickListener implements AdapterView.OnItemClickListener {

    private final ReaderPopupMenu menu;

    MenuItemClickListener(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Each grid row is a Map whose "PlainItem" entry holds the MenuNode. A row built any other
        // way fails the cast here.
        final MenuNode item = (MenuNode) ((Map) parent.getItemAtPosition(position)).get("PlainItem");
        // The action runs before the menu closes, so the action sees the menu still open.
        ApplicationHolder.getInstance().runAction(item.getId());
        menu.dismissMainPopup();
    }
}
