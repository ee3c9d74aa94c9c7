/*
 * Runs the sub popup fades on the handler's thread: message code 0 fades the sub container in and
 * code 3 fades it out. Unlike the main handler, it leaves the busy flag alone.
 */
package com.miverel.reader.android.fbreader;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 子菜单显示(0)、关闭(3)后的渐变
 */
final class SubPopupHandler extends Handler {

    private final ReaderPopupMenu menu;

    SubPopupHandler(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == 0) {
            ReaderPopupMenu.fadeView(menu.subContainer, View.VISIBLE, 0.0F, 1.0F);
        } else if (msg.what == 3) {
            ReaderPopupMenu.fadeView(menu.subContainer, View.INVISIBLE, 1.0F, 0.0F);
        }
    }
}
