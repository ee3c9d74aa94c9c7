/*
 * Handles keys sent to the sub popup: BACK closes just the sub popup, MENU closes the main popup
 * and SEARCH starts the reader's search. Only key-down events act, and handled keys return true.
 */
package com.miverel.reader.android.fbreader;

import android.view.KeyEvent;
import android.view.View;

/**
 * 子菜单按键：BACK 关闭子菜单，MENU 关闭全部菜单，SEARCH 搜索
 */
final class SubKeyListener implements View.OnKeyListener {

    private final ReaderPopupMenu menu;

    SubKeyListener(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                menu.dismissSubPopup();
                return true;
            // Unlike the main listener, where MENU toggles the sub popup, MENU here closes through
            // the main popup.
            case KeyEvent.KEYCODE_MENU:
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
