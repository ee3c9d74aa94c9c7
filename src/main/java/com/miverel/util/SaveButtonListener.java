/*
 * Save button. When saveFile succeeds, it returns the directory plus the typed name; for example,
 * "/sdcard" and "a.txt" give "/sdcard/a.txt". On failure the explorer stays open.
 */
package com.miverel.util;

import android.view.View;

/**
 * 保存按钮: 写入内容, 保存成功时返回保存的路径
 */
final class SaveButtonListener implements View.OnClickListener {
	private final FileSelectedExplorer explorer;

	SaveButtonListener(FileSelectedExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		if (explorer.saveFile()) {
			FileItemClickListener.finishWithPath(explorer,
					FileSelectedExplorer.rootPath + "/" + explorer.renameEdit.getText().toString());
		}
	}
}
