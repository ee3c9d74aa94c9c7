/*
 * Handles a tap on a search result row: it reads the row's "cxy_text1" path and, if the path is
 * not empty, passes it to FileItemClickListener.finishWithPath for the explorer.
 */
package com.miverel.util;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 搜索结果的点击: 返回该结果的路径; "没有查找到"一行不处理
 */
final class SearchItemClickListener implements AdapterView.OnItemClickListener {
	private final FileSelectedExplorer explorer;

	SearchItemClickListener(FileSelectedExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = (String) ((Map) parent.getItemAtPosition(position)).get("cxy_text1");
		if (path.length() > 0) {
			FileItemClickListener.finishWithPath(explorer, path);
		}
	}
}
