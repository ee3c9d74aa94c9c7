/*
 * The single application object. It owns the menu bar list, which Reader registers in this order,
 * and implements MenuItemFilter over it. runAction maps each item id to its option change or
 * command. Being an ApplicationHolder, it becomes ApplicationHolder.getInstance() once it is
 * constructed, which ZLAndroidApplication.onCreate does.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.app.ApplicationHolder;
import com.miverel.reader.zlibrary.core.app.MenuNode;
import com.miverel.reader.zlibrary.core.options.IntegerOption;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.sunshinereader.logo.ReaderConfig;

/**
 * 阅读器应用对象：菜单栏、菜单项的过滤及其动作
 */
public final class ReaderApp extends ApplicationHolder implements MenuItemFilter {

    /** 菜单栏，按此顺序显示 */
    public static final MenuNode[] MENUBAR = {
        new MenuNode("fun_11_0", "自动翻页"),
        new MenuNode("fun_15", "滚屏"),
        new MenuNode("fun_16", "阅读模式"),
        new MenuNode("fun_10_0", "全屏"),
        new MenuNode("fun_10_1", "退出全屏"),
        new MenuNode("quit", "退出")
    };

    @Override
    public boolean isEnabled(final String id) {
        // A linear scan of MENUBAR, so exactly the six listed ids are enabled and any other id,
        // such as "", is not.
        for (MenuNode node : MENUBAR) {
            if (node.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isVisible(final String id) {
        // 全屏与退出全屏两项只显示当前可用的一项
        final boolean fullScreen = ZLAndroidApplication.getInstance().fullScreenOption.getValue();
        if (id.equals("fun_10_0")) {
            return !fullScreen;
        }
        if (id.equals("fun_10_1")) {
            return fullScreen;
        }
        // Ids other than the full-screen pair are always visible.
        return true;
    }

    @Override
    public void runAction(final String id) {
        if (id.equals("fun_11_0")) {
            // 0 → 10秒 → 20秒 → 30秒 → 手动
            final int interval = PageTurnOptions.autoTurnInterval.getValue();
            // A value below 30000 grows by 10000, and anything from 30000 up resets to 0. For
            // example, 30000 becomes 0, and an outside value such as 25000 becomes 35000 and then
            // 0.
            PageTurnOptions.autoTurnInterval.setValue(interval >= 30000 ? 0 : interval + 10000);
        } else if (id.equals("fun_15")) {
            cycle(ScrollOptions.scrollMode, 4);
        } else if (id.equals("fun_16")) {
            cycle(ReadingModeOptions.readingMode, 5);
        } else if (id.equals("fun_10_0") || id.equals("fun_10_1")) {
            // "fun_10_0" stores true and "fun_10_1" stores false. The option is saved first,
            // because applyFullScreen reads it back.
            ZLAndroidApplication.getInstance().fullScreenOption.setValue(id.equals("fun_10_0"));
            Reader.instance.applyFullScreen();
        } else if (id.equals("quit")) {
            ReaderConfig.exitApp();
        }
    }

    /**
     * Steps the value by one modulo count. With count 4, for example, 3 becomes 0. A stored value
     * at or above count also wraps into range.
     */
    private static void cycle(final IntegerOption option, final int count) {
        option.setValue((option.getValue() + 1) % count);
    }
}
