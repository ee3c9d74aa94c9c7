/*
 * Closes the main popup when a touch lands outside it. The bounds test isOutside is also used by
 * SubPopupTouchListener for the sub popup.
 */
package com.miverel.reader.android.fbreader;

import android.view.MotionEvent;
import android.view.View;

/**
 * 主菜单外的触摸关闭主菜单
 */
final class MainPopupTouchListener implements View.OnTouchListener {

    private final ReaderPopupMenu menu;

    MainPopupTouchListener(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (isOutside(v, event)) {
            menu.dismissMainPopup();
            return true;
        }
        return false;
    }

    /**
     * Outside means an ACTION_OUTSIDE event, or a down event whose point is beyond v's bounds. For
     * example, with width 300, x = 300 counts as outside because the right edge is exclusive.
     */
    static boolean isOutside(final View v, final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        return event.getAction() == MotionEvent.ACTION_OUTSIDE
                || (event.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()));
    }
}
