package com.miverel.reader.zlibrary.ui.android.library;

import android.app.Application;

import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.options.BooleanOption;
import com.miverel.util.CrashHandler;

/**
 * 阅读器的Application：菜单注册表、全屏选项、未捕获异常处理
 */
public class ZLAndroidApplication extends Application {

    /**
     * Set in onCreate, and null before that.
     */
    private static ZLAndroidApplication instance;

    public final MenuRegistry menuRegistry = new MenuRegistry();

    public final BooleanOption fullScreenOption = new BooleanOption("fullScreen", false);

    public static ZLAndroidApplication getInstance() {
        return instance;
    }

    /**
     * The instance is published first, because options and ReaderApp reach the Application through
     * getInstance. The crash handler is then installed for every thread, and constructing
     * ReaderApp makes it the ApplicationHolder instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        new ReaderApp();
    }
}
