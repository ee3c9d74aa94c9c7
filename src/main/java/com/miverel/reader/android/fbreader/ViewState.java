/*
 * Busy flag of the reading view: MainPopupHandler sets it, and Reader.onKeyDown reads it.
 */
package com.miverel.reader.android.fbreader;

/**
 * 阅读视图状态
 */
final class ViewState {

    private boolean busy;

    boolean isBusy() {
        return busy;
    }

    void setBusy(final boolean busy) {
        this.busy = busy;
    }
}
