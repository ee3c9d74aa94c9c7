/*
 * Button click handler that calls cancel() on the net_activity it was built with.
 */
package com.miverel.util.net;

import android.view.View;

final class CancelListener implements View.OnClickListener {
	private final net_activity activity;

	CancelListener(net_activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.cancel();
	}
}
