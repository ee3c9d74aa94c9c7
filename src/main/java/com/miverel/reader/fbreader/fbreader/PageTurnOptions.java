/*
 * Holds the persisted auto page-turn interval. ReaderApp advances it in 10-second steps.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.options.IntegerOption;

/**
 * 翻页选项
 */
public final class PageTurnOptions {

    /** 自动翻页间隔（毫秒），0为手动翻页 */
    public static final IntegerOption autoTurnInterval = new IntegerOption("autoTurnInterval", 0);

    private PageTurnOptions() {
    }
}
