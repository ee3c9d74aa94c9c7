/*
 * Handles keys sent to the main popup menu: only key-down events act, and MENU toggles the sub
 * popup, BACK closes the main popup and SEARCH starts the reader's search. Each handled key
 * returns true, so the event stops here.
 */
package com.miverel.reader.android.fbreader;

import android.view.KeyEvent;
import android.view.View;

/**
 * 主菜单按键：MENU 打开或关闭子菜单，BACK 关闭菜单，SEARCH 搜索
 */
final class MainKeyListener implements View.OnKeyListener {

    private final ReaderPopupMenu menu;

    MainKeyListener(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Key-up and repeat actions return false, so the same key is not handled twice for one
        // press.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                ReaderPopupMenu.toggleSubPopup(menu);
                return true;
            case KeyEvent.KEYCODE_BACK:
                menu.dismissMainPopup();
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                Reader.instance.onSearchRequested();
                return true;
            default:
                return false;
        }
    }
}
