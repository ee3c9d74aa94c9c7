/*
 * Forwards a tab tap to ReaderPopupMenu.selectTab with the tapped view and position. This is the
 * same path as a selection change, so tapping a tab and moving onto it behave alike.
 */
package com.miverel.reader.android.fbreader;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选项卡点击时切换子菜单
 */
final class TabClickListener implements AdapterView.OnItemClickListener {

    private final ReaderPopupMenu menu;

    TabClickListener(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        ReaderPopupMenu.selectTab(menu, view, position);
    }
}
