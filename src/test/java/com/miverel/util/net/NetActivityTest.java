package com.miverel.util.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miverel.TestServer;
import com.miverel.reader.sunshinereader.R;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.user.UserConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetActivityTest {
	static final String SERVER = "http://android.ms.reader.example/mtk/serverx";
	static final byte[] BOOK_UPDATE = "{\"messType\":{\"cmd\":\"bookUpdate\"},\"user\":\"\"}".getBytes(UTF_8);
	File folder;
	String proxyPort;
	HttpServer tiny;

	@Before
	public void setUp() throws IOException {
		folder = TestServer.start();
		proxyPort = System.getProperty("http.proxyPort");
	}

	@After
	public void tearDown() {
		System.setProperty("http.proxyPort", proxyPort);
		if (tiny != null) tiny.stop(0);
	}

	// 代理改指测试内的小服务器
	void proxyTo(HttpHandler handler) throws IOException {
		tiny = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tiny.createContext("/", handler);
		tiny.start();
		System.setProperty("http.proxyPort", "" + tiny.getAddress().getPort());
	}

	static void answer(HttpExchange ex, String json) throws IOException {
		byte[] body = json.getBytes(UTF_8);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static Intent intent(String url) {
		return new Intent(ZLAndroidApplication.getInstance(), net_activity.class).putExtra("url", url);
	}

	// 等到对话框结束或可以重试
	static net_activity await(net_activity a) throws InterruptedException {
		for (int i = 0; i < 500 && !a.isFinishing() && !a.findViewById(R.id.button1).isEnabled(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	static net_activity run(Intent intent) throws InterruptedException {
		return await(Robolectric.buildActivity(net_activity.class, intent).setup().get());
	}

	static String message(net_activity a) {
		return ((TextView) a.findViewById(R.id.message)).getText().toString();
	}

	static String data(net_activity a) {
		assertEquals(1, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent().getStringExtra("error"));
		byte[] data = shadowOf(a).getResultIntent().getByteArrayExtra("data");
		return data == null ? null : new String(data, UTF_8);
	}

	File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(UTF_8));
		return file;
	}

	static String cateType() {
		return ZLAndroidApplication.getInstance().getSharedPreferences("user", 0).getString("cateType", null);
	}

	@Test
	public void getGivesPlainAnswerAsResult() throws Exception {
		write(new File(folder, "net/get.txt"), "第一章");
		net_activity a = run(intent("http://android.ms.reader.example/net/get.txt"));
		assertEquals("第一章", data(a));
		assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("register", -1));
		assertEquals("联网中,请稍候……", message(a));
	}

	@Test
	public void firstPostRegistersAndKeepsUserId() throws Exception {
		write(new File(folder, "catalogue/netbook.txt"), "一\n二\n");
		Intent post = intent(SERVER).putExtra("postdata", BOOK_UPDATE);
		String answer = data(run(post));
		String id = UserConfig.getUserId();
		assertNotEquals("", id);
		assertTrue(answer.contains("{\"bookId\":\"netbook\",\"updateNum\":\"0\"}"));
		assertEquals("default", cateType());
		run(post);
		assertEquals(id, UserConfig.getUserId());
	}

	@Test
	public void uploadSendsFieldsAndFiles() throws Exception {
		File note = write(new File(folder, "local/note.txt"), "批注内容");
		net_activity a = run(intent("http://android.ms.reader.example/upload")
				.putExtra("postparams", "a=1&b=two").putExtra("postfiles", "up.txt=" + note));
		assertTrue(data(a).contains("\"files\":[\"up.txt\"],\"fields\":{\"a\":\"1\",\"b\":\"two\"}"));
		assertEquals("批注内容", new String(Files.readAllBytes(new File(folder, "uploads/up.txt").toPath()), UTF_8));
	}

	@Test
	public void downloadResumesFromTempPart() throws Exception {
		write(new File(folder, "net/book.txt"), "0123456789");
		File save = new File(folder, "local/book.txt");
		write(new File(save + ".temp"), "ab");
		net_activity a = run(intent("http://android.ms.reader.example/net/book.txt")
				.putExtra("filepath", save.getPath()).putExtra("loadingbar", true));
		assertNull(data(a));
		assertEquals("ab23456789", new String(Files.readAllBytes(save.toPath()), UTF_8));
		assertFalse(new File(save + ".temp").exists());
		assertEquals("已下载[0k/0k]", message(a));
		assertEquals(100, ((ProgressBar) a.findViewById(R.id.progress_1)).getProgress());

		// 服务器不理会RANGE, 返回全部数据
		write(new File(save + ".temp"), "ab");
		proxyTo(ex -> answer(ex, "0123456789"));
		data(run(intent("http://android.ms.reader.example/net/book.txt").putExtra("filepath", save.getPath())));
		assertEquals("0123456789", new String(Files.readAllBytes(save.toPath()), UTF_8));
	}

	@Test
	public void failureShowsErrorAndRetryTriesAgain() throws Exception {
		File later = new File(folder, "net/later.txt");
		later.delete();
		net_activity a = run(intent("http://android.ms.reader.example/net/later.txt"));
		assertEquals("网络连接失败,请稍后重试", message(a));
		write(later, "ok");
		a.findViewById(R.id.button1).performClick();
		assertEquals("ok", data(await(a)));
	}

	@Test
	public void returnAndBackCancel() {
		UserConfig.setUserId("u9"); // 取消后的联网线程不再注册
		for (int i = 0; i < 2; i++) {
			net_activity a = Robolectric.buildActivity(net_activity.class, intent(SERVER)).setup().get();
			if (i == 0) {
				a.findViewById(R.id.button2).performClick();
			} else {
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertTrue(a.isFinishing());
			assertEquals("取消联网！", shadowOf(a).getResultIntent().getStringExtra("error"));
		}
	}

	@Test
	public void proxySettingSendsToItsHostWithOnlineHost() throws Exception {
		UserConfig.setUserId("u9");
		List<String> seen = new CopyOnWriteArrayList<>();
		proxyTo(ex -> {
			seen.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-Online-Host"));
			answer(ex, "{\"messType\":{\"cmd\":{\"key\":\"inPeriod\",\"value\":\"paid\"}}}");
		});
		assertNotNull(data(run(intent(SERVER).putExtra("postdata", BOOK_UPDATE))));
		assertEquals("[/mtk/serverx android.ms.reader.example]", seen.toString());
		assertEquals("inPeriod", cateType());
	}

	@Test
	public void refusedRegistrationShowsError() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<>();
		proxyTo(ex -> {
			seen.add(ex.getRequestHeaders().getFirst("X-Online-Host"));
			answer(ex, "{\"error\":\"refused\"}");
		});
		net_activity a = run(intent("http://books.example/net/book.txt"));
		assertEquals("用户注册失败,请稍后重试", message(a));
		assertEquals("[android.ms.reader.example]", seen.toString());
		assertEquals("", UserConfig.getUserId());
	}

	@Test
	public void incompleteDataShowsError() throws Exception {
		UserConfig.setUserId("u9");
		File cut = new File(folder, "local/cut.txt");
		for (String path : new String[] {cut.getPath(), null}) {
			proxyTo(ex -> {
				ex.sendResponseHeaders(200, 9);
				ex.getResponseBody().write("abc".getBytes(UTF_8));
				ex.getResponseBody().flush();
				ex.getHttpContext().getServer().stop(0);
			});
			net_activity a = run(intent("http://android.ms.reader.example/net/cut.txt").putExtra("filepath", path));
			assertEquals("数据接收不完整,请稍后重试", message(a));
		}
		// 不完整的数据留在临时文件, 以后续传
		assertFalse(cut.exists());
		assertEquals("abc", new String(Files.readAllBytes(new File(cut + ".temp").toPath()), UTF_8));
	}
}
