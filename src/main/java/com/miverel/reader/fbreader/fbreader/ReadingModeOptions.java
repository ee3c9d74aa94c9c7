/*
 * Holds the persisted reading mode. ReaderApp cycles it through 0 to 4.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.options.IntegerOption;

/**
 * 阅读模式选项
 */
public final class ReadingModeOptions {

    /** 阅读模式：0 - 4 */
    public static final IntegerOption readingMode = new IntegerOption("readingMode", 0);

    private ReadingModeOptions() {
    }
}
