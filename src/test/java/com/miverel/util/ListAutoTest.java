package com.miverel.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miverel.reader.sunshinereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListAutoTest {
	// "+"/"-" for footer, progress and retry button shown, then the text
	private static String state(ListAuto a) {
		TextView text = a.findViewById(R.id.TextView01);
		String state = "";
		for (View v : new View[] { (View) text.getParent(), a.findViewById(R.id.ProgressBar01), a.findViewById(R.id.Button01) })
			state += v.getVisibility() == View.VISIBLE ? "+" : "-";
		return state + " " + text.getText();
	}

	@Test
	public void footerShowsLoadingHidesAndShowsErrorWhoseRetryLoadsAgain() {
		ListAuto a = Robolectric.buildActivity(ListAuto.class).setup().get();
		a.addLoadMoreFooter();
		a.setListAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[] { "1" }));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(state(a).startsWith("-"));
		a.showLoading();
		assertEquals("++- 正在下载中……", state(a));
		a.hideLoading();
		assertEquals("-+- 正在下载中……", state(a));
		a.showError();
		assertEquals("+-+ 对不起，联网失败，请稍后重试。", state(a));
		a.findViewById(R.id.Button01).performClick();
		assertEquals("++- 正在下载中……", state(a));
	}
}
