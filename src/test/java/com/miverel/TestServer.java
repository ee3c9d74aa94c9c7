/*
 * Test helper shared by the Robolectric tests. start() is synchronized and does its setup only on
 * the first call. It returns the temporary folder that BookServer reads, so tests can place files
 * there. awaitUpdateCheck polls the static UserDialogs.waitDialog.
 */
package com.miverel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miverel.stubs.BookServer;
import com.miverel.user.UserDialogs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Starts the stand-in server once on a free loopback port and points the system proxy at it. */
public final class TestServer {
	private static File folder;

	public static synchronized File start() throws IOException {
		if (folder == null) {
			folder = Files.createTempDirectory("server").toFile();
			HttpServer server = BookServer.start(0, folder);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		return folder;
	}

	/** Waits until the reader's start-up update check has answered: its wait dialog is closed. */
	public static void awaitUpdateCheck() throws InterruptedException {
		// 500 rounds of 10 ms cap the wait at about 5 s. Idling the main looper each round lets
		// the callbacks that close the dialog run.
		for (int i = 0; i < 500 && UserDialogs.waitDialog != null && UserDialogs.waitDialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
