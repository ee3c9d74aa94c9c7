package com.miverel;

import com.miverel.stubs.BookServer;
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
}
