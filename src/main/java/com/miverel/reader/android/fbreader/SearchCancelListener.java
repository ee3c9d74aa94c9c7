/*
 * Reacts to a cancelled search by passing the pending list to SearchCancelHelper, then removing
 * itself as the SearchManager's cancel listener.
 */
package com.miverel.reader.android.fbreader;

import android.app.SearchManager;

import java.util.LinkedList;

/**
 * SearchCancelListener
 * 
 */
final class SearchCancelListener implements SearchManager.OnCancelListener {

    /** FBReader */
    private Reader reader;
    
    /** 取消搜索时交给处理的列表 */
    private final LinkedList pendingList;
    
    /** SearchManager */
    private final SearchManager searchManager;
    
    /**
     * 创建SearchCancelListener
     * 
     * @param reader                FBReader
     * @param pendingList           取消搜索时交给处理的列表
     * @param searchManager         搜索管理器
     */
    SearchCancelListener(final Reader reader, final LinkedList pendingList, 
            final SearchManager searchManager) {
        super();
        
        this.reader = reader;
        this.pendingList = pendingList;
        this.searchManager = searchManager;
    }

    @Override
    public final void onCancel() {
        // Each step has its own try block, so a failure in the helper is printed and the listener
        // is still cleared.
        try {
            // 处理取消搜索时的列表
            SearchCancelHelper.handleCancel(pendingList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Clearing the listener leaves later cancels unhandled until a new listener is registered.
        try {
            // 清除SearchManager的取消监听器
            searchManager.setOnCancelListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

}
