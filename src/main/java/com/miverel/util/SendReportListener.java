/*
 * Click handler that builds a plain-text ACTION_SEND intent, with the version in the subject and
 * the stack trace as the body, and offers it through a chooser.
 */
package com.miverel.util;

import android.content.Intent;
import android.view.View;

/**
 * 发送错误报告，然后退出程序
 */
final class SendReportListener implements View.OnClickListener {
	private final BugReportActivity activity;
	private final String stacktrace;
	private final String version;

	SendReportListener(BugReportActivity activity, String stacktrace, String version) {
		this.activity = activity;
		this.stacktrace = stacktrace;
		this.version = version;
	}

	@Override
	public void onClick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, "i悦读 " + version + " 错误报告");
		send.putExtra(Intent.EXTRA_TEXT, stacktrace);
		activity.startActivity(Intent.createChooser(send, "发送错误报告"));
		// This runs as soon as startActivity returns, without waiting for the user to pick an app
		// or send the report.
		BugReportActivity.exitApplication(activity);
	}
}
