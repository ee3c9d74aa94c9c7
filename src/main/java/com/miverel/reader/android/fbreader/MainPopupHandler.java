/*
 * Runs the main popup fades on the thread that created this handler. Message code 0 fades the main
 * container in and marks the reading view busy. Code 3 fades it out and clears the busy flag.
 * Other codes are ignored.
 */
package com.miverel.reader.android.fbreader;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 主菜单显示(0)、关闭(3)后的渐变，并设置阅读视图的忙状态
 */
final class MainPopupHandler extends Handler {

    private final ReaderPopupMenu menu;

    MainPopupHandler(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == 0) {
            ReaderPopupMenu.fadeView(menu.mainContainer, View.VISIBLE, 0.0F, 1.0F);
            // Reader.onKeyDown reads this flag and does not reopen the menu while it is set.
            Reader.viewState.setBusy(true);
        } else if (msg.what == 3) {
            ReaderPopupMenu.fadeView(menu.mainContainer, View.INVISIBLE, 1.0F, 0.0F);
            Reader.viewState.setBusy(false);
        }
    }
}
