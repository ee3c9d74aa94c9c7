/*
 * Tests the update mark the Reader shows after its start-up check. The server's catalogue file is
 * rewritten between two Reader launches, and pointing the proxy at a port nobody listens on makes
 * the check fail. tearDown restores http.proxyPort, because noAnswerShowsToast changes it and the
 * server setup runs only once.
 */
package com.miverel.reader.android.fbreader;

import static org.junit.Assert.*;
import android.view.View;

import com.miverel.TestServer;
import com.miverel.reader.sunshinereader.R;
import com.miverel.user.UserDialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class ReaderUpdateCheckTest {
    private File folder;
    private String proxyPort;

    @Before
    public void setUp() throws Exception {
        folder = TestServer.start();
        proxyPort = System.getProperty("http.proxyPort");
    }

    @After
    public void tearDown() {
        System.setProperty("http.proxyPort", proxyPort);
    }

    /** 启动阅读界面, 等待对话框显示后关闭 */
    private static int markAfterCheck() throws InterruptedException {
        // create() alone is enough, because the wait dialog is already showing right after
        // onCreate.
        final Reader reader = Robolectric.buildActivity(Reader.class).create().get();
        assertTrue(UserDialogs.waitDialog.isShowing());
        TestServer.awaitUpdateCheck();
        assertFalse(UserDialogs.waitDialog.isShowing());
        return reader.findViewById(R.id.update_mark).getVisibility();
    }

    @Test
    public void updateMarkFollowsNewChapters() throws Exception {
        final File catalogue = new File(folder, "catalogue/readerbook.txt");
        catalogue.getParentFile().mkdirs();
        Files.write(catalogue.toPath(), "第一章\n".getBytes(StandardCharsets.UTF_8));
        // With one line in the catalogue the mark stays GONE. After a second line is appended, the
        // next launch shows it.
        assertEquals(View.GONE, markAfterCheck());
        Files.write(catalogue.toPath(), "第二章\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        assertEquals(View.VISIBLE, markAfterCheck());
    }

    @Test
    public void noAnswerShowsToast() throws Exception {
        // Binding port 0 gets a free port, and closing it at once leaves that port with no
        // listener, so connecting through it fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        assertEquals(View.GONE, markAfterCheck());
        assertEquals("对不起,联网失败,请稍后重试。", ShadowToast.getTextOfLatestToast());
    }
}
