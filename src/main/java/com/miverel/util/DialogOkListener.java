/*
 * Dismisses the static FileSelectedExplorer.dialog, not the dialogInterface passed in.
 */
package com.miverel.util;

import android.content.DialogInterface;

/**
 * 警告对话框的确定: 关闭对话框
 */
final class DialogOkListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		FileSelectedExplorer.dialog.dismiss();
	}
}
