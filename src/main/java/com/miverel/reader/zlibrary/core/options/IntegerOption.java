/*
 * Integer preference stored under its name in the application's "options" SharedPreferences.
 * getValue returns the default until setValue has stored something. preferences() needs
 * ZLAndroidApplication.onCreate to have run, because it reaches the file through that instance.
 */
package com.miverel.reader.zlibrary.core.options;

import android.content.SharedPreferences;

import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * 整数选项，保存在应用的SharedPreferences中
 */
public final class IntegerOption {

    private final String name;

    private final int defaultValue;

    public IntegerOption(final String name, final int defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public int getValue() {
        return preferences().getInt(name, defaultValue);
    }

    public void setValue(final int value) {
        preferences().edit().putInt(name, value).commit();
    }

    static SharedPreferences preferences() {
        // Package-visible so that BooleanOption uses the same file.
        return ZLAndroidApplication.getInstance().getSharedPreferences("options", 0);
    }
}
