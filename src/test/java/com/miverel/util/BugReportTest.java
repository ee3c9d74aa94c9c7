/*
 * Tests crash reporting. An uncaught exception on any thread starts BugReportActivity with the
 * stack trace in the "reader.stacktrace" extra and kills the process. The report screen shows a
 * header plus the trace, and both its send and cancel buttons finish every open activity,
 * including a running Reader. Because some tests launch a Reader, the shared server is started
 * first and the Reader's update check is awaited afterwards.
 */
package com.miverel.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.miverel.TestServer;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.sunshinereader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void awaitReader() throws InterruptedException {
		TestServer.awaitUpdateCheck();
	}

	private static BugReportActivity report(String trace) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BugReportActivity.class).putExtra("reader.stacktrace", trace);
		return Robolectric.buildActivity(BugReportActivity.class, i).setup().get();
	}

	private static String text(BugReportActivity r) {
		return ((TextView) r.findViewById(R.id.report_text)).getText().toString();
	}

	@Test
	public void crashStartsReportWithTrace() throws Exception {
		// Throwing on a separate thread sends the exception to the default uncaught-exception
		// handling rather than to JUnit. join waits until that handling has finished.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), s.getComponent().getClassName());
		assertTrue(s.getStringExtra("reader.stacktrace").contains("IllegalStateException: boom"));
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void reportShowsHeaderAndTrace() {
		// The header contains version "1.0" and the text ends with the trace after a newline; (?s)
		// lets .* span lines. A null trace leaves nothing after that newline.
		assertTrue(text(report("at A.b")).matches("(?s)i悦读 1\\.0 .*错误信息：\nat A\\.b"));
		assertTrue(text(report(null)).matches("(?s)i悦读 1\\.0 .*错误信息：\n"));
	}

	@Test
	public void sendMailsReportThenExits() {
		// A Reader is started so the test can check that sending also finishes it.
		Reader reader = Robolectric.buildActivity(Reader.class).setup().get();
		BugReportActivity r = report("at A.b");
		r.findViewById(R.id.send_report).performClick();
		// The chooser intent carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.0"));
		assertEquals("at A.b", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(reader.isFinishing() && r.isFinishing());
	}

	@Test
	public void cancelExits() {
		Reader reader = Robolectric.buildActivity(Reader.class).setup().get();
		BugReportActivity r = report(null);
		r.findViewById(R.id.cancel_report).performClick();
		assertTrue(reader.isFinishing() && r.isFinishing());
	}
}
