/*
 * Static helper that puts drawable i into the standard android.R.id.icon view of tab i and makes
 * that view visible.
 */
package com.miverel.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * 为选项卡设置图标：第i个选项卡显示第i个图标
 */
public final class TabIconHelper {

	private TabIconHelper() {
	}

	public static void applyIcons(Activity activity, TabHost tabHost, Drawable[] icons) {
		TabWidget tabWidget = tabHost.getTabWidget();
		// The loop stops at the shorter of the icons array and the tab count, so surplus icons or
		// tabs are left alone. Each tab view must contain an ImageView with android.R.id.icon.
		for (int i = 0; i < icons.length && i < tabWidget.getTabCount(); i++) {
			ImageView icon = (ImageView) tabWidget.getChildTabViewAt(i).findViewById(android.R.id.icon);
			icon.setImageDrawable(icons[i]);
			icon.setVisibility(View.VISIBLE);
		}
	}
}
