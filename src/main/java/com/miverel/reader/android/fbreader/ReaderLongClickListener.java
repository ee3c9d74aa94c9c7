/*
 * Passes a long click to the Reader's static long-click handler unless the reader's view state
 * reports busy.
 */
package com.miverel.reader.android.fbreader;

import android.view.View;

/**
 * ReaderLongClickListener
 * 
 */
final class ReaderLongClickListener implements View.OnLongClickListener {

    /** FBReader */
    private Reader reader;
    
    /**
     * 创建ReaderLongClickListener
     * 
     * @param reader
     */
    ReaderLongClickListener(final Reader reader) {
        super();
        
        this.reader = reader;
    }
    
    @Override
    public final boolean onLongClick(final View v) {
        // The returned flag tells Android whether the long click was consumed; while busy it stays
        // false and nothing is called.
        boolean result = false;
        if (!Reader.viewState.isBusy()) {
            result = true;
            Reader.handleLongClick();
        }  
        
        return result;
    }

}
