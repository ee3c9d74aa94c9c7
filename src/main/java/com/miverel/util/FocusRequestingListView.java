/*
 * List view that makes itself focusable and asks for focus on its first layout pass only; later
 * layouts leave focus alone.
 */
package com.miverel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FocusRequestingListView extends ListView {

	private boolean focusRequested = false;
	
	public FocusRequestingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusRequestingListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!focusRequested) {
			setFocusable(true);
			requestFocus();
		}
		// Set after the first pass whatever the outcome of requestFocus, so it is never asked
		// again.
		focusRequested = true;
	}
}
