/*
 * Parsed register reply. Its fields are set once by RegisterProtocol.
 */
package com.miverel.sunshinereader.logo;

/**
 * 注册结果
 */
public final class RegisterResult {
	public final String userId;
	public final String userInfo;

	RegisterResult(String userId, String userInfo) {
		this.userId = userId;
		this.userInfo = userInfo;
	}
}
