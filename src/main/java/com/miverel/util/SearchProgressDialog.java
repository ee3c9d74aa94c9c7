/*
 * Every time this progress dialog starts, it launches a new background thread that calls
 * explorer.searchFiles on the static FileSelectedExplorer.rootPath, so the search runs while the
 * dialog is visible.
 */
package com.miverel.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 搜索中的等待对话框: 显示后在后台线程搜索当前目录
 */
final class SearchProgressDialog extends ProgressDialog {
	private final FileSelectedExplorer explorer;

	SearchProgressDialog(Context context, FileSelectedExplorer explorer) {
		super(context);
		this.explorer = explorer;
	}

	@Override
	public void onStart() {
		super.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				explorer.searchFiles(FileSelectedExplorer.rootPath);
			}
		}).start();
	}
}
