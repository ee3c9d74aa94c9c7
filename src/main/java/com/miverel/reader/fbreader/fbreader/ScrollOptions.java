/*
 * Holds the persisted scroll mode. ReaderApp cycles it through 0 to 3.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.options.IntegerOption;

/**
 * 滚屏选项
 */
public final class ScrollOptions {

    /** 滚屏模式：0 - 3 */
    public static final IntegerOption scrollMode = new IntegerOption("scrollMode", 0);

    private ScrollOptions() {
    }
}
