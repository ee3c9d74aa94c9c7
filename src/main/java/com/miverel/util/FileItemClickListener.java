/*
 * Row taps in FileSelectedExplorer. Row 0 is the "back" row only when rootPath is longer than "/",
 * so at the root it is an ordinary entry. Tapping a directory moves into it and redraws the list,
 * and tapping a file ends the explorer with that path.
 */
package com.miverel.util;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * 浏览界面的点击: 第0行"返回"到上一层, 目录则打开, 文件则返回其路径
 */
final class FileItemClickListener implements AdapterView.OnItemClickListener {
	private final FileSelectedExplorer explorer;

	FileItemClickListener(FileSelectedExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path;
		if (position == 0 && FileSelectedExplorer.rootPath.length() > 1) {
			// 锁定时不返回到起始目录之上
			String start = FileSelectedExplorer.extras.getString("pathRoot");
			// When "changan" and "pathRoot" are both present and the current directory is the
			// start directory, back does nothing. Comparing File objects lets, for example,
			// "/sdcard/" match "/sdcard".
			if (FileSelectedExplorer.extras.getString("changan") != null && start != null
					&& new File(start).equals(new File(FileSelectedExplorer.rootPath))) {
				return;
			}
			path = FileSelectedExplorer.getParentPath(FileSelectedExplorer.rootPath);
		} else if (!explorer.isFileFlags[position]) {
			path = explorer.filePaths[position];
		} else {
			finishWithPath(explorer, explorer.filePaths[position]);
			return;
		}
		FileSelectedExplorer.rootPath = path;
		// After moving, any old index would point into the previous list, so the selection is
		// cleared.
		explorer.selectedPosition = -1;
		explorer.showDirectory(path);
	}

	// 结束界面, 返回结果1与"fileurl"
	static void finishWithPath(FileSelectedExplorer explorer, String path) {
		Intent intent = new Intent();
		intent.putExtra("fileurl", path);
		explorer.setResult(1, intent);
		explorer.finish();
	}
}
