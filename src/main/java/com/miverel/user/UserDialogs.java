/*
 * Holder of the shared wait dialog. Reader creates it, and its update check dismisses it.
 */
package com.miverel.user;

import android.app.ProgressDialog;

/**
 * 共用的对话框
 */
public final class UserDialogs {
	// 联网等待对话框
	public static ProgressDialog waitDialog;

	private UserDialogs() {
	}
}
