/*
 * A screen that shows a fixed text line. It sets no result and starts no payment.
 */
package com.miverel.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 计费界面的替身：计费服务不在本程序中，此界面不会报告任何付费
 */
public class chargemethod extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("计费服务不在本程序中（替身），未付费");
		setContentView(text);
	}
}
