/*
 * A screen that shows a single text line and closes when it is touched.
 */
package com.miverel.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 登录界面的替身：登录服务不在本程序中，轻触即关闭
 */
public class UserLogin extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("登录服务不在本程序中（替身），轻触关闭");
		// The touch listener is given this activity, which it finishes.
		text.setOnTouchListener(new FinishOnTouchListener(this));
		setContentView(text);
	}
}
