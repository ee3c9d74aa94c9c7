/*
 * Button click handler that calls startRequest() again on its net_activity to repeat the request.
 */
package com.miverel.util.net;

import android.view.View;

final class RetryListener implements View.OnClickListener {
	private final net_activity activity;

	RetryListener(net_activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startRequest();
	}
}
