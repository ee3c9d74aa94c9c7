/*
 * Stand-in for the phone's own tab classes: Robolectric's shadows of TabActivity, TabHost and
 * TabHost.TabSpec are fakes with no TabWidget, so these pass-through shadows put the real tab code
 * back. NoSandbox answers the SDK-sandbox check that a tab screen's launch asks and Robolectric's
 * package manager can't. Registered for every run in src/test/resources/robolectric.properties.
 */
package com.miverel.stubs;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public final class RealTabs {

	private RealTabs() {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
