/*
 * Each call builds one DownloadTask, set up for a GET, a raw POST body or a form-field and file
 * upload, and runs it on its own new thread. The task reports back through the shared handler. The
 * loader keeps only the most recent task, so cancel() flags only that one. Progress reporting is
 * on only when the context is a net_activity, and the system default proxy, if one is set, is
 * attached to every task.
 */
package com.miverel.util.net;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * 在各自的线程中执行DownloadTask, 结果交给handler
 */
public final class NetworkLoader {
	// 发送与接收的数据流量统计
	public static long sentBytes = 0;
	public static long receivedBytes = 0;

	private final Handler handler;
	// 只有联网对话框显示进度
	private final boolean progressEnabled;
	/**
	 * Every newTask call overwrites this, so a task started earlier keeps running but can no
	 * longer be reached by cancel().
	 */
	private DownloadTask task;

	public NetworkLoader(Context context, Handler handler) {
		this.handler = handler;
		this.progressEnabled = context instanceof net_activity;
	}

	public void get(String url, int requestCode, String filePath) {
		start(newTask(url, requestCode, filePath));
	}

	public void request(String url, byte[] postData, int requestCode, String filePath) {
		DownloadTask task = newTask(url, requestCode, filePath);
		task.method = "POST";
		task.postData = postData;
		start(task);
	}

	// postParams: "k=v&k2=v2"; postFiles: "文件名=路径&..."
	public void upload(String url, String postParams, String postFiles, String filePath) {
		// Uploads always use request code 0.
		DownloadTask task = newTask(url, 0, filePath);
		task.method = "POST";
		task.formFields = toMap(postParams);
		task.fileParams = toMap(postFiles);
		start(task);
	}

	public void cancel() {
		if (task != null) {
			task.cancelled = true;
		}
	}

	private DownloadTask newTask(String url, int requestCode, String filePath) {
		task = new DownloadTask(handler, url);
		task.messageWhat = requestCode;
		task.progressEnabled = progressEnabled ? 1 : 0;
		if (filePath != null && filePath.length() > 0) {
			task.setSavePath(filePath);
		}
		// 系统设置了代理时经代理联网
		String host = Proxy.getDefaultHost();
		if (host != null) {
			int port = Proxy.getDefaultPort();
			task.setProxyHost("http://" + host + (port > 0 ? ":" + port : ""));
		}
		return task;
	}

	private static void start(DownloadTask task) {
		new Thread(task).start();
	}

	private static Map toMap(String params) {
		Map map = new LinkedHashMap();
		if (params != null && params.length() > 0) {
			for (String pair : params.split("&")) {
				int sep = pair.indexOf('=');
				// Only the first '=' splits a pair, so "a=1&b=x=y" maps a to 1 and b to x=y, in
				// insertion order. Every pair must contain '='; otherwise substring(0, -1) throws
				// StringIndexOutOfBoundsException.
				map.put(pair.substring(0, sep), pair.substring(sep + 1));
			}
		}
		return map;
	}
}
