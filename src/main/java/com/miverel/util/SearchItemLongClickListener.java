/*
 * Long-pressing a search result stores its list position in the explorer's shared
 * selectedPosition, or -1 when the row's "cxy_text1" path is empty, and returns true to consume
 * the press.
 */
package com.miverel.util;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 搜索结果的长按: 选中该结果
 */
final class SearchItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final FileSelectedExplorer explorer;

	SearchItemLongClickListener(FileSelectedExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String path = (String) ((Map) parent.getItemAtPosition(position)).get("cxy_text1");
		explorer.selectedPosition = path.length() > 0 ? position : -1;
		return true;
	}
}
