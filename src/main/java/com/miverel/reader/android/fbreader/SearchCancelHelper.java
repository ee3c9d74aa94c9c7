/*
 * Reshows every menu in the list via showMainPopup, then empties the list so that a later cancel
 * cannot show them again.
 */
package com.miverel.reader.android.fbreader;

import java.util.LinkedList;

/**
 * 取消搜索时重新显示搜索前关闭的弹出菜单
 */
final class SearchCancelHelper {

    private SearchCancelHelper() {
    }

    static void handleCancel(final LinkedList pendingList) {
        for (Object menu : pendingList) {
            ((ReaderPopupMenu) menu).showMainPopup();
        }
        pendingList.clear();
    }
}
