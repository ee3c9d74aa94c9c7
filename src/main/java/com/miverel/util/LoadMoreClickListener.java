/*
 * The retry button, which calls ListAuto.showLoading on its activity.
 */
package com.miverel.util;

import android.view.View;

/**
 * 重试按钮：重新显示正在下载
 */
final class LoadMoreClickListener implements View.OnClickListener {
	private final ListAuto activity;

	LoadMoreClickListener(ListAuto activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showLoading();
	}
}
