/*
 * Robolectric tests for the tabbed user centre activity and the sign-in screen. open() sets the
 * app-wide fullScreenOption before launching yonghuactivity and asserts that the window's
 * FLAG_FULLSCREEN follows that option, so each test covers one full-screen setting.
 */
package com.miverel.user;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.miverel.reader.sunshinereader.R;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	private static yonghuactivity open(Intent intent, boolean full) {
		ZLAndroidApplication.getInstance().fullScreenOption.setValue(full);
		yonghuactivity a = Robolectric.buildActivity(yonghuactivity.class, intent).setup().get();
		assertEquals(full, (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		return a;
	}

	@Test
	public void userCentreTabsIconsScreens() {
		// The "tab" extra picks the starting tab; without it the activity starts on tab 0.
		yonghuactivity a = open(new Intent().putExtra("tab", 2), true);
		TabHost host = a.getTabHost();
		assertEquals(2, host.getCurrentTab());
		// icons[i] and screens[i] belong to tab i. Drawables are compared by ConstantState because
		// every getDrawable call returns a new Drawable object that shares the loaded state.
		int[] icons = {R.drawable.user_1, R.drawable.user_2, R.drawable.user_3, R.drawable.user_4, R.drawable.user_6};
		Class<?>[] screens = {usermessage.class, chargemethod.class, history.class, affiche.class, BookUpdateInfo.class};
		assertEquals(5, host.getTabWidget().getTabCount());
		for (int i = 0; i < 5; i++) {
			ImageView icon = host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.icon);
			assertTrue(icon.isShown());
			assertSame(a.getResources().getDrawable(icons[i]).getConstantState(), icon.getDrawable().getConstantState());
			host.setCurrentTab(i);
			// Each tab hosts a child activity through the LocalActivityManager, and switching tabs
			// makes that screen the current one.
			assertEquals(screens[i], a.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void userCentreDefaultsToFirstTabWindowed() {
		assertEquals(0, open(new Intent(), false).getTabHost().getCurrentTab());
	}

	@Test
	public void signInClosesOnTouch() {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		ViewGroup content = login.findViewById(android.R.id.content);
		// A single ACTION_DOWN on the content's root view is enough to finish the sign-in screen.
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(login.isFinishing());
	}
}
