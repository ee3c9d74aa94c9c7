/*
 * Base of the application object. Each constructed subclass becomes the static instance, and
 * getInstance returns null until one is created.
 */
package com.miverel.reader.zlibrary.core.app;

/**
 * 阅读器应用对象的基类，创建时成为唯一实例
 */
public abstract class ApplicationHolder {

    private static ApplicationHolder instance;

    protected ApplicationHolder() {
        // A later construction replaces the earlier instance.
        instance = this;
    }

    public static ApplicationHolder getInstance() {
        return instance;
    }

    /** 执行指定id的菜单动作 */
    public abstract void runAction(String id);
}
