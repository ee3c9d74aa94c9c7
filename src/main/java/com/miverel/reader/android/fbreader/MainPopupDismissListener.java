/*
 * Whenever the main popup window is dismissed, by the system or otherwise, this routes the
 * dismissal through ReaderPopupMenu.dismissMainPopup so the menu's own closing steps also run.
 */
package com.miverel.reader.android.fbreader;

import android.widget.PopupWindow;

/**
 * 主菜单被系统关闭时，一并关闭子菜单并恢复全屏
 */
final class MainPopupDismissListener implements PopupWindow.OnDismissListener {

    private final ReaderPopupMenu menu;

    MainPopupDismissListener(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final void onDismiss() {
        menu.dismissMainPopup();
    }
}
