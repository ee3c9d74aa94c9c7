/*
 * Closes only the sub popup when a touch falls outside it. It uses the same bounds test as the
 * main popup, and returns true to consume that touch.
 */
package com.miverel.reader.android.fbreader;

import android.view.MotionEvent;
import android.view.View;

/**
 * 子菜单外的触摸关闭子菜单
 */
final class SubPopupTouchListener implements View.OnTouchListener {

    private final ReaderPopupMenu menu;

    SubPopupTouchListener(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (MainPopupTouchListener.isOutside(v, event)) {
            menu.dismissSubPopup();
            return true;
        }
        return false;
    }
}
