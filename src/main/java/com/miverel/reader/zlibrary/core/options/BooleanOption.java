/*
 * A boolean preference read and written through IntegerOption.preferences, so it shares the
 * "options" file with the integer options. getValue falls back to the default until a value is
 * stored.
 */
package com.miverel.reader.zlibrary.core.options;

/**
 * 布尔选项，保存在应用的SharedPreferences中
 */
public final class BooleanOption {

    private final String name;

    private final boolean defaultValue;

    public BooleanOption(final String name, final boolean defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        return IntegerOption.preferences().getBoolean(name, defaultValue);
    }

    public void setValue(final boolean value) {
        // commit writes synchronously on the calling thread before returning.
        IntegerOption.preferences().edit().putBoolean(name, value).commit();
    }
}
