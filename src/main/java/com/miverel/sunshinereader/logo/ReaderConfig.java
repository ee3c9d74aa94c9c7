/*
 * Eagerly created singleton. exitApp finishes the current Reader activity if one exists, and
 * Settings reports the same full-screen option as ZLAndroidApplication.
 */
package com.miverel.sunshinereader.logo;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * 阅读器配置：界面设置与退出
 */
public final class ReaderConfig {

	private static final ReaderConfig instance = new ReaderConfig();

	public final Settings settings = new Settings();

	public static ReaderConfig getInstance() {
		return instance;
	}

	// 关闭阅读器（不结束进程）
	public static void exitApp() {
		// With no Reader created yet, exitApp does nothing.
		if (Reader.instance != null) {
			Reader.instance.finish();
		}
	}

	public static final class Settings {
		public boolean isFullScreen() {
			return ZLAndroidApplication.getInstance().fullScreenOption.getValue();
		}
	}
}
