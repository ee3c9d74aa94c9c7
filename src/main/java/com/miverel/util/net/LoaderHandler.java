/*
 * Runs on the handler's looper and turns DownloadTask messages into net_activity calls. Progress
 * arrays go to showProgress, result bytes together with arg2 go to finishWithResult, and error
 * codes go through errorText to showError.
 */
package com.miverel.util.net;

import android.os.Handler;
import android.os.Message;

/*
 * DownloadTask的消息: arg1 0 - 进度; 1 - 结果; -1 - 错误(arg2为错误码)
 */
final class LoaderHandler extends Handler {
	private final net_activity activity;

	LoaderHandler(net_activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
		case 0:
			net_activity.showProgress(activity, (int[]) msg.obj);
			break;
		case 1:
			activity.finishWithResult((byte[]) msg.obj, null, msg.arg2);
			break;
		case -1:
			net_activity.showError(activity, errorText(msg.arg2));
			break;
		default:
			break;
		}
	}

	/**
	 * Any code other than 1, 3 and 4, including 0 and 2, falls back to the generic network-failure
	 * text.
	 */
	static String errorText(int errorCode) {
		switch (errorCode) {
		case 1:
			return "数据接收不完整";
		case 3:
			return "本地文件写入失败";
		case 4:
			return "用户注册失败";
		default:
			return "网络连接失败";
		}
	}
}
