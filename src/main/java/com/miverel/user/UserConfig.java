/*
 * Static access to the "user" SharedPreferences file: user id, user info and category type. Each
 * setter commits at once. The file is reached through ZLAndroidApplication, so these calls need
 * its onCreate to have run.
 */
package com.miverel.user;

import android.content.SharedPreferences;

import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * 用户信息, 保存在SharedPreferences中
 */
public final class UserConfig {

	private UserConfig() {
	}

	private static SharedPreferences preferences() {
		return ZLAndroidApplication.getInstance().getSharedPreferences("user", 0);
	}

	// 未注册时为""
	public static String getUserId() {
		// "" is only the fallback when no id has been stored.
		return preferences().getString("userId", "");
	}

	public static void setUserId(String userId) {
		preferences().edit().putString("userId", userId).commit();
	}

	public static void setUserInfo(String userInfo) {
		preferences().edit().putString("userInfo", userInfo).commit();
	}

	public static void setCateType(String cateType) {
		preferences().edit().putString("cateType", cateType).commit();
	}
}
