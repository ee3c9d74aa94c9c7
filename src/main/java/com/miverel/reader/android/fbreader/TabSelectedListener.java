/*
 * Forwards a tab selection, such as one made by key navigation, to ReaderPopupMenu.selectTab, the
 * same path as a tap. When the selection is cleared, nothing changes, so the shown sub menu stays
 * as it was.
 */
package com.miverel.reader.android.fbreader;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选项卡选中时切换子菜单
 */
final class TabSelectedListener implements AdapterView.OnItemSelectedListener {

    private final ReaderPopupMenu menu;

    TabSelectedListener(final ReaderPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        ReaderPopupMenu.selectTab(menu, view, position);
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
