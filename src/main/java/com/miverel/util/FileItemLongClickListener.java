/*
 * A long press marks a row as selected for the confirm button. On the "back" row it clears the
 * selection to -1 instead.
 */
package com.miverel.util;

import android.view.View;
import android.widget.AdapterView;

/**
 * 浏览界面的长按: 选中该行("返回"行除外)
 */
final class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final FileSelectedExplorer explorer;

	FileItemLongClickListener(FileSelectedExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean backRow = position == 0 && FileSelectedExplorer.rootPath.length() > 1;
		explorer.selectedPosition = backRow ? -1 : position;
		// Returning true consumes the press, so the row's click listener does not also fire.
		return true;
	}
}
