/*
 * Default handler for uncaught exceptions. It writes the stack trace to text, starts
 * BugReportActivity with it under "reader.stacktrace", then kills this process.
 */
package com.miverel.util;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：打开错误报告界面并结束进程
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;

	public CrashHandler(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		Intent intent = new Intent(context, BugReportActivity.class);
		intent.putExtra("reader.stacktrace", trace.toString());
		// Required because the handler holds the Application context, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The report screen must run in a new process, since this one ends here.
		Process.killProcess(Process.myPid());
	}
}
