/*
 * Tests the file picker activity over a JUnit temporary folder passed as the "pathRoot" extra;
 * other extras choose the mode. In these tests "filter" limits the listed extensions, "changan"
 * keeps browsing at the start folder, "miverel" lets folders with that suffix appear, "search"
 * enables searching and "rename" switches to saving. Rows are read back as "name size", and
 * results as the "fileurl" extra with result code 1.
 */
package com.miverel.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.miverel.reader.sunshinereader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileSelectedExplorerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String path, long size) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		// setLength gives the file its size without writing any content, so tests can fake large
		// files cheaply.
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(size);
		}
		return f;
	}

	private FileSelectedExplorer open(String... extras) {
		Intent intent = new Intent().putExtra("pathRoot", tmp.getRoot().getPath());
		// The extras are added after pathRoot, so passing a later "pathRoot" replaces it.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(FileSelectedExplorer.class, intent).setup().get();
	}

	private static ListView list(FileSelectedExplorer a) {
		return a.findViewById(R.id.cxy_ListView);
	}

	// "name size" per row ("name" when it has no size)
	private static List<String> rows(FileSelectedExplorer a) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list(a).getCount(); i++) {
			Map row = (Map) list(a).getItemAtPosition(i);
			// Folders have an empty cxy_size, and trim removes the space this leaves.
			rows.add((row.get("cxy_text") + " " + row.get("cxy_size")).trim());
		}
		return rows;
	}

	private static void click(FileSelectedExplorer a, int position) {
		// Runs pending main-looper tasks first so the list reflects the last change before it is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list(a)).performItemClick(position);
	}

	private static String resultPath(FileSelectedExplorer a) {
		assertEquals(1, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getStringExtra("fileurl");
	}

	@Test
	public void browsesFoldersThenFilteredFilesAndReturnsClickedFile() throws Exception {
		File b = file("b.txt", 1500);
		file("A.TXT", 0);
		file("c.pdf", 10);
		file("d.epub", 0);
		file("sub/x.txt", 10);
		file(".hidden/y.txt", 10);
		file("z.miverel/y.txt", 10);
		// Only .txt and .epub files are listed, matched without regard to case (A.TXT). The dotted
		// folder and the .miverel folder are left out.
		FileSelectedExplorer a = open("filter", ".txt,.epub", "changan", "1");
		assertTrue(list(a).isFocused());
		// Sizes follow bytes/1024 + 1 in integer math: 0 and 10 bytes give 1KB, and 1500 gives 1 +
		// 1 = 2KB. Folders come before files.
		List<String> top = List.of("返回", "sub", "A.TXT 1KB", "b.txt 2KB", "d.epub 1KB");
		assertEquals(top, rows(a));
		click(a, 0); // locked: stays at the start folder
		assertEquals(top, rows(a));
		click(a, 1);
		assertEquals("浏览" + new File(tmp.getRoot(), "sub"), ((TextView) a.findViewById(R.id.Textwenjianlujing)).getText().toString());
		assertEquals(List.of("返回", "x.txt 1KB"), rows(a));
		click(a, 0);
		assertEquals(top, rows(a));
		// At the top level again, row 3 is b.txt, whose path is returned.
		click(a, 3);
		assertEquals(b.getPath(), resultPath(a));
	}

	@Test
	public void unfilteredListShowsMiverelFoldersMegabytesAndBackGivesNull() throws Exception {
		file("big.bin", 1024 * 1024);
		file("huge.bin", 2621440);
		file("near.bin", 3145727); // tenths stay one digit under a whole MB
		file("z.miverel/y.txt", 10);
		file(".hidden/y.txt", 10);
		FileSelectedExplorer a = open("miverel", ".miverel");
		// Exactly 1048576 bytes still shows in KB, as 1024 + 1 = 1025KB. Larger files show MB with
		// one truncated decimal: 2621440 is 2.5MB, and 3145727, one byte under 3 MB, is 2.9MB.
		assertEquals(List.of("返回", "z.miverel", "big.bin 1025KB", "huge.bin 2.5MB", "near.bin 2.9MB"), rows(a));
		click(a, 0); // not locked: goes up
		// Going up changes the static FileSelectedExplorer.rootPath to the parent folder.
		assertEquals(tmp.getRoot().getParent(), FileSelectedExplorer.rootPath);
		// The back key finishes the activity with result code 1 and a null fileurl.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(resultPath(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void missingRootShowsWarningClosedByOk() {
		// This later pathRoot points at a folder that does not exist.
		open("pathRoot", tmp.getRoot() + "/none");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("警告", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
	}

	private static void search(FileSelectedExplorer a, String text) throws Exception {
		TextView edit = a.findViewById(R.id.cxy_Editsearch);
		// The edit box takes focus before the search so the test can later check that it keeps
		// focus.
		edit.requestFocus();
		edit.setText(text);
		a.findViewById(R.id.cxy_Button01).performClick();
		assertTrue(FileSelectedExplorer.waitDialog.isShowing());
		// Polls up to 500 × 10 ms until the search finishes and the wait dialog closes, idling the
		// main looper so that callbacks posted to it can run.
		for (int i = 0; i < 500 && FileSelectedExplorer.waitDialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void searchFindsFilesBelowAndReturnsPath() throws Exception {
		file("a.txt", 10);
		File found = file("sub/deep/Note.TXT", 10);
		FileSelectedExplorer a = open("search", "1");
		search(a, "zzz");
		assertEquals(List.of("对不起，没有查找到相关的内容"), rows(a));
		assertTrue(a.findViewById(R.id.cxy_Editsearch).isFocused()); // the list took focus only once
		// The no-match row carries an empty path, so clicking it leaves the activity open.
		click(a, 0);
		assertFalse(a.isFinishing());
		search(a, "note");
		// The search reaches sub/deep and matches "note" against Note.TXT regardless of case;
		// a.txt does not match.
		assertEquals(List.of("Note.TXT 1KB"), rows(a));
		click(a, 0);
		assertEquals(found.getPath(), resultPath(a));
	}

	@Test
	public void saveListsFoldersOnlyAndWritesContentInCurrentFolder() throws Exception {
		file("a.txt", 10);
		file("sub/x.txt", 10);
		// The bytes are stored statically before the activity opens, and the rename extra gives
		// the file name to save them under.
		FileSelectedExplorer.setContent("hello".getBytes());
		FileSelectedExplorer a = open("rename", "out.txt");
		// Save mode lists only folders, so a.txt is absent.
		assertEquals(List.of("返回", "sub"), rows(a));
		assertEquals("保存路径" + tmp.getRoot(), ((TextView) a.findViewById(R.id.Textwenjianlujing)).getText().toString());
		// Row 1 opens sub, and cxy_Button02 then writes the content there and returns the new
		// file's path.
		click(a, 1);
		a.findViewById(R.id.cxy_Button02).performClick();
		File saved = new File(tmp.getRoot(), "sub/out.txt");
		assertEquals(saved.getPath(), resultPath(a));
		assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
	}
}
