/*
 * Search button. It stores the typed text as searchSuffix and shows the static wait dialog.
 */
package com.miverel.util;

import android.view.View;

/**
 * 搜索按钮: 取输入的文字, 显示等待对话框(对话框显示后开始搜索)
 */
final class SearchButtonListener implements View.OnClickListener {
	private final FileSelectedExplorer explorer;

	SearchButtonListener(FileSelectedExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		explorer.searchSuffix = explorer.searchEdit.getText().toString();
		explorer.selectedPosition = -1; // 选中的行属于被替换的列表
		FileSelectedExplorer.waitDialog.show();
	}
}
