/*
 * Confirm button of FileSelectedExplorer. It returns the selected row's path, or the current
 * directory when selectedPosition is -1, through finishWithPath.
 */
package com.miverel.util;

import android.view.View;
import android.widget.ListView;

import com.miverel.reader.sunshinereader.R;

import java.util.Map;

/**
 * 确定按钮: 返回选中行的路径, 没有选中则返回当前目录
 */
final class ConfirmButtonListener implements View.OnClickListener {
	private final FileSelectedExplorer explorer;

	ConfirmButtonListener(FileSelectedExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		String path = FileSelectedExplorer.rootPath;
		int position = explorer.selectedPosition;
		if (position >= 0) {
			// 搜索结果行带有自己的路径
			Map row = (Map) ((ListView) explorer.findViewById(R.id.cxy_ListView)).getItemAtPosition(position);
			// Rows from a search carry their path under "cxy_text1". Directory rows are looked up
			// in filePaths by the same index.
			path = row.containsKey("cxy_text1") ? (String) row.get("cxy_text1") : explorer.filePaths[position];
		}
		FileItemClickListener.finishWithPath(explorer, path);
	}
}
