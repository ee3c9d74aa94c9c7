/*
 * Forwards a click on the cancel button to BugReportActivity.exitApplication for its activity.
 */
package com.miverel.util;

import android.view.View;

final class CancelReportListener implements View.OnClickListener {
	private final BugReportActivity activity;

	CancelReportListener(BugReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BugReportActivity.exitApplication(activity);
	}
}
