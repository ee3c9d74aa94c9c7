/*
 * Builds the JSON register request from the device model and parses the reply. A reply that is not
 * valid JSON, or that has no non-empty userId, gives null.
 */
package com.miverel.sunshinereader.logo;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备注册的请求与应答
 */
public final class RegisterProtocol {

	private RegisterProtocol() {
	}

	public static byte[] buildRegisterRequest() {
		// JSONObject.quote adds the quotes and escapes the model string, so characters in it
		// cannot break the JSON.
		return ("{\"messType\":{\"cmd\":\"register\"},\"model\":" + JSONObject.quote(Build.MODEL) + "}").getBytes();
	}

	// 没有userId的应答返回null
	public static RegisterResult parseRegisterResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// optString returns "" for a missing key, which the next check treats as no user id.
			String userId = json.optString("userId");
			if (userId.length() == 0) {
				return null;
			}
			return new RegisterResult(userId, json.optString("userInfo"));
		} catch (JSONException e) {
			return null;
		}
	}
}
