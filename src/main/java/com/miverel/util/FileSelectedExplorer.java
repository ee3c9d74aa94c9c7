/*
 * File picker and saver driven by intent extras. "pathRoot" sets the start folder, "filter" takes
 * comma-separated suffixes, "search" shows the search bar, "rename" with preset content turns on
 * save mode, and "miverel" and "changan" set flags. showDirectory lists the folders and then the
 * files of a folder, and records each row's name, path and file flag in parallel arrays indexed by
 * list position. searchFiles walks a folder tree breadth first and sends message 1 to a Handler,
 * which runs showSearchResults to list the matches and close the wait dialog. saveFile writes the
 * static content set by setContent. Back returns result 1 with "fileurl" set to null.
 */
package com.miverel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.miverel.reader.sunshinereader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FileSelectedExplorer extends Activity{
	/**
	 * This array and the next two are indexed by list row. Row 0 is the back row when not at root,
	 * so entries then start at 1, and a listing holds at most 1024 rows.
	 */
	String[] fileNames = new String[1024];
	String[] filePaths = new String[1024];
	boolean[] isFileFlags = new boolean[1024];
	private File[] currentFiles;  //保存当前目录下的所有文件和目录
	private TextView pathView;
	public static Bundle extras;
	private String filterText = null;
	/**
	 * Set to -1 when no row is selected.
	 */
	int selectedPosition = -1; // 选中的行
	private boolean filterEnabled;
	private boolean includeMiverel = false;
	private String miverelTag = "";
	/**
	 * FIFO queue of folders still to scan; searchFiles removes the head after each scan.
	 */
	private Vector pendingDirs; // 搜索中概要未完成的目录
	private boolean rootLocked;
	private boolean renameMode;
	/**
	 * Bytes written by saveFile. Save mode turns on only when this is non-null, so setContent must
	 * run before the screen opens.
	 */
	private static byte[] content;
	private Context context = null;
	/**
	 * Suffixes from the "filter" extra, split on ",". They must be set before filterFile runs.
	 */
	private static String[] filters;
	private Button confirmButton;
	public static Dialog dialog; // 弹出的各种对话框
	// 整一个根目录的路径,将会传入参数带有这个数据,
	// 如果没有传入这个参数就默认是"/"
	static String rootPath = "/";
	boolean dirty = false;
	/**
	 * Matched anywhere in a file name and ignoring case, not just at the end, so "a.txt.bak" also
	 * matches ".txt".
	 */
	String searchSuffix = ".txt";
	Vector results;
	/**
	 * Static, so onCreate can dismiss the dialog left open by an earlier instance before making a
	 * new one.
	 */
	public static ProgressDialog waitDialog; // 搜索中的等待进度条

	// /////搜索界面
	EditText searchEdit;
	// ///改名界面
	EditText renameEdit;

	// /// 浏览界面使用成员函数

	// 文件名是否以过滤后缀之一结尾
	private static boolean filterFile(String filename) {
		// Only the name is lowercased, so only lowercase suffixes can match. For example,
		// "Book.TXT" becomes "book.txt" and matches ".txt", but it would not match ".TXT".
		for (int i = 0; i < filters.length; i++) {
			filename = filename.toLowerCase();
			if (filename.endsWith(filters[i]))
				return true;
		}
		return false;
	}

	private void sortFileName() // 文件排序
	{
		// Exchange sort that compares each pair of names without regard to case, which takes O(n²)
		// comparisons. Folders and files are later taken from this one sorted array, so both
		// groups come out in alphabetical order.
		for (int i = 0; i < (currentFiles.length - 1); i++) {
			for (int j = (i + 1); j < currentFiles.length; j++) {
				if (currentFiles[i].getName().compareToIgnoreCase(
						currentFiles[j].getName()) > 0) {
					File tmp = currentFiles[i];
					currentFiles[i] = currentFiles[j];
					currentFiles[j] = tmp;
				}
			}
		}
	}

	// 只加入目录
	private int appendFiles(List listItem, int index) {
		// Only directories pass. Names starting with "." are skipped, and ".miverel" names are
		// skipped unless includeMiverel is set.
		for (File currentFile : currentFiles) {
			if (currentFile.isFile()
					|| (currentFile.getName().endsWith(".miverel") && !includeMiverel)
					|| currentFile.getName().startsWith("."))
				continue;

			Map listItemValue = new HashMap();
			if (currentFile.isFile())
				listItemValue.put("cxy_lietubiao", R.drawable.util_filetype);
			else
				listItemValue
						.put("cxy_lietubiao", R.drawable.util_file_folder);
			listItemValue.put("cxy_text", currentFile.getName());
			listItemValue.put("cxy_size", "");
			// index is the row number in the list, so a click position finds its path in
			// filePaths[position]. The return value is the next free row for the file pass.
			fileNames[index] = currentFile.getName();
			filePaths[index] = currentFile.getPath();
			isFileFlags[index] = currentFile.isFile();

			index++;
			listItem.add(listItemValue);
		}
		return index;
	}

	// 取上一层目录的路径
	static String getParentPath(String path) {
		String parent;
		// For example, "/sdcard/books" gives "/sdcard", while "/sdcard" has its last slash at 0,
		// which is below 2, and so gives "/". "/" itself and "" are returned unchanged.
		if (path.length() > 1) {
			int lastSlash = path.lastIndexOf("/");
			parent = lastSlash < 2 ? "/" : path.substring(0, lastSlash);
		} else {
			parent = path;
		}
		return parent;
	}

	final void showDirectory(String directory) {

		/*
		 * 读出该目录下的所有文件（文件夹优先），不在根目录时加一个“返回”项
		 */
		if (renameMode) {
			pathView.setText("保存路径" + directory);
		} else {
			pathView.setText("浏览" + directory);
		}
		ListView fileListView = (ListView) findViewById(R.id.cxy_ListView);
		List listItem = new ArrayList();
		Map listItemValue;
		int index = 0;
		// Any path longer than "/" gets the back row, which takes position 0 and has no entry in
		// the arrays.
		if (directory.length() > 1) // 不在根目录加一个返回上层命令
		{
			listItemValue = new HashMap();
			listItemValue.put("cxy_lietubiao", R.drawable.util_file_back);
			listItemValue.put("cxy_text", "返回");
			listItemValue.put("cxy_size", "");
			listItem.add(listItemValue);
			index = 1;
		}

		try {
			File currentDirectory = new File(directory);

			// An unreadable folder makes listFiles return null. The exception is caught, and only
			// the back row is shown, if there is one.
			if (currentDirectory.listFiles().length > 0) {

				currentFiles = currentDirectory.listFiles();
				// Sorting here, before appendFiles, lets both the folder pass and the file pass
				// keep sorted order.
				sortFileName();

				// All folders are listed first, and file rows continue from the returned index.
				index = appendFiles(listItem, index);
								
				// 改名界面只显示目录,其他情况再列出文件
				if (!renameMode) {
					for (File currentFile : currentFiles) {
						if (!currentFile.isFile()
								|| (filterEnabled && !filterFile(currentFile
										.getName())))
							continue;
						listItemValue = new HashMap();
						if (currentFile.isFile())
							listItemValue.put("cxy_lietubiao",
									R.drawable.util_filetype);
						else
							listItemValue.put("cxy_lietubiao",
									R.drawable.util_file_folder);
						listItemValue.put("cxy_text", currentFile.getName());
						// Up to 1 MB, the size shows as length/1024+1 KB, so 0 bytes shows "1KB"
						// and 1500 bytes shows "2KB". Above that it shows whole MB plus one digit,
						// the tenths of a MB in the leftover KB. For example, 2621440 bytes is
						// 2560 KB, which gives 2 and 512*10/1024=5, so "2.5MB".
						if (currentFile.length() <= 1024 * 1024) {
							listItemValue.put("cxy_size",
									(currentFile.length() / 1024 + 1) + "KB");
						} else {
							listItemValue.put(
									"cxy_size",
									currentFile.length() / 1024 / 1024 + "."
											+ (currentFile.length() / 1024)
											% 1024 * 10 / 1024 + "MB");
						}
						
						fileNames[index] = currentFile.getName();
						filePaths[index] = currentFile.getPath();
						isFileFlags[index] = currentFile.isFile();
						index++;
						listItem.add(listItemValue);
					}
				}
			}
		} catch (Exception e) {
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.util_file_item, new String[] { "cxy_lietubiao",
						"cxy_text", "cxy_size" }, new int[] {
						R.id.cxy_lietubiao, R.id.cxy_text, R.id.cxy_size });

		fileListView.setAdapter(listItemAdapter);
		// Listeners are attached again on each call, because every call builds a new adapter.
		fileListView.setOnItemClickListener(new FileItemClickListener(this));
		fileListView.setOnItemLongClickListener(new FileItemLongClickListener(this));
	}

	// ////////////////////////////搜索界面使用成员函数

	private static String[] splitString(String input, String separate) {
		// Matches a separator of one or more characters. For example, "txt,epub" with "," matches
		// at index 3, which gives "txt" and moves counter to 4, and the tail gives "epub". An
		// empty field, as in "a,,b", becomes "", and the result always has at least one element.
		Vector vec = new Vector();
		String sub = "";
		int counter = 0;
		int separateIndex = 0;
		// 接着向前添加
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == separate.charAt(separateIndex)) {
				separateIndex++;
				if (separateIndex != separate.length()) {
					continue;
				}

				sub = input.substring(counter, i - separate.length() + 1);
				counter = i + 1;
				separateIndex = 0;
				vec.addElement(sub);
			} else {
				separateIndex = 0;
			}

		}
		// 在最后取出最后的子串
		sub = input.substring(counter);
		vec.addElement(sub);

		String temp[] = new String[vec.size()];
		for (int j = 0, f = temp.length; j < f; j++)
			temp[j] = (String) vec.elementAt(j);
		return temp;
	}

	// 扫描一个目录: 相符的文件放入结果, 子目录放入待搜索队列
	private void searchFileDir(String currentDirectoryPath) {

		try {
			File currentDirectory = new File(currentDirectoryPath);
			if (currentDirectory.listFiles().length > 0) {
				for (File currentFile : currentDirectory.listFiles()) {

					// 这些文件夹和文件都应该查询
					if (currentFile.isFile()) {

						// Files are tested against searchSuffix first and then, when filtering is
						// on, must also pass the suffix filter.
						if (currentFile.getName().toLowerCase().indexOf(searchSuffix.toLowerCase()) >= 0) {
							// 如果有过滤字,那么就必须要进行过滤
							if (filterEnabled)
							{
								if (filterFile(currentFile.getName()))
									results.add(currentFile.getPath());
							} else {
								results.add(currentFile.getPath());

							}

						}
					} else if (currentFile.getPath().endsWith(".miverel")
							|| currentFile.getName().startsWith(".")) {
						continue;
					} else {
						// Added to the end of the queue, so folders are scanned level by level.
						pendingDirs.add(currentFile.getPath());

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 处理消息事件
	private Handler searchResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the thread that created the activity, so the list is updated there even when
			// searchFiles runs elsewhere.
			switch (msg.what) {
			case 1:

				showSearchResults();
			}
			super.handleMessage(msg);
		}

	};

	// /////////////////////////改名界面成员函数

	// 改名(保存)界面要写入的内容, 调用者在打开界面前设置
	public static void setContent(byte[] data) {
		// Kept in a static field, so it carries over into the next instance of this screen.
		content = data;
	}

	final boolean saveFile() {
		try {
			// Writes the static content under rootPath. An existing file is overwritten, and a
			// failure shows a warning and returns false. A root of "/" gives a path like "//name".
			File file = new File(rootPath + "/" + renameEdit.getText().toString());
			FileOutputStream fo = new FileOutputStream(file);
			try {
				fo.write(content);
			} finally {
				fo.close();
			}
			return true;
		} catch (Exception e) {
			dialog = new AlertDialog.Builder(this).setTitle("警告").setMessage("保存失败\n")
					.setPositiveButton("确定", new DialogOkListener()).create();
			dialog.show();
			return false;
		}
	}

	// 对于每个目录下的文件夹和文件列表进行扫描
	final void searchFiles(String rootPath) {
		pendingDirs = new Vector();
		results = new Vector(); // 初始化结果

		// 先搜索根目录
		pendingDirs.add(rootPath);
		// 通过循环,加载所有的文件夹
		while (pendingDirs.size() > 0) {
			// 搜索过的就从特定容器里删除
			searchFileDir(pendingDirs.elementAt(0).toString());
			// The head is removed only after its scan, which may already have added subfolders to
			// the end of the queue.
			pendingDirs.removeElementAt(0);
		}
		// 完成
		Message msg = searchResultHandler.obtainMessage();
		msg.what = 1;
		searchResultHandler.sendMessage(msg);
	}

	final void showSearchResults() {
		ListView fileListView = (ListView) findViewById(R.id.cxy_ListView);
		List listItem = new ArrayList();
		Map listItemValue;

		for (int i = 0; i < results.size(); i++) {
			listItemValue = new HashMap();
			File currentFile = new File(results.elementAt(i).toString());
			if (currentFile.isFile()) {
				listItemValue.put("cxy_lietubiao", R.drawable.util_filetype);
			} else {
				listItemValue.put("cxy_lietubiao",
						R.drawable.util_file_folder);
			}
			listItemValue.put("cxy_text", currentFile.getName());
			// Same size format as showDirectory: 1500 bytes shows "2KB", and 2621440 bytes shows
			// "2.5MB".
			if (currentFile.length() <= 1024 * 1024) {
				listItemValue.put("cxy_size", (currentFile.length() / 1024 + 1)
						+ "KB");
			} else {
				listItemValue.put("cxy_size", currentFile.length() / 1024 / 1024
						+ "." + (currentFile.length() / 1024) % 1024 * 10 / 1024 + "MB");
			}
			// The full path goes in the fourth column, so same-named files in different folders
			// can be told apart.
			listItemValue.put("cxy_text1", currentFile.getPath());
			listItem.add(listItemValue);
		}
		// An empty result shows one message row with no icon instead of a blank list.
		if (results.size() == 0)
		{
			listItemValue = new HashMap();
			listItemValue.put("cxy_lietubiao", null);
			listItemValue.put("cxy_text", "对不起，没有查找到相关的内容");
			listItemValue.put("cxy_size", "");
			listItemValue.put("cxy_text1", "");
			listItem.add(listItemValue);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.util_file_item2, new String[] { "cxy_lietubiao",
						"cxy_text", "cxy_size", "cxy_text1" }, new int[] {
						R.id.cxy_lietubiao_2, R.id.cxy_text_2, R.id.cxy_size_2,
						R.id.cxy_Text_21 });

		fileListView.setAdapter(listItemAdapter);
		fileListView.setOnItemClickListener(new SearchItemClickListener(this));
		fileListView.setOnItemLongClickListener(new SearchItemLongClickListener(this));
		// Runs after the new adapter is set, so the wait dialog stays up until the results are on
		// screen.
		waitDialog.dismiss();
	}

	

	// 1，设置使用到的事件，2，初始化需要的变量，3.初始化界面.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    if (com.miverel.sunshinereader.logo.ReaderConfig.getInstance().settings.isFullScreen()) {
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.util_filewin);

		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutcxy);
		layout.setMinimumHeight(getWindowManager().getDefaultDisplay()
				.getHeight());

		// ///////////////////////////////////// 初始化程序必要的变量，比如说：当前显示的文件路径

		pathView = (TextView) findViewById(R.id.Textwenjianlujing);
		pathView.setText("浏览");
		context = this;

		selectedPosition = -1;
		
		// Closes a dialog left over from an earlier instance. On first use waitDialog is null, and
		// the exception is ignored.
		try
		{
			waitDialog.dismiss();			
		}
		catch(Exception e)
		{			
		}			
		
		waitDialog = new SearchProgressDialog(this, this);
		waitDialog.setCancelable(false);
		waitDialog.setTitle("");
		waitDialog.setMessage("搜索中，请稍候……");

		// /////////////////////////////////// 初始化view
		// The extras may be null. In that case no mode is set up and no directory is shown.
		extras = this.getIntent().getExtras();
		// Without extras no mode is set up and no folder is listed, but the three buttons below
		// still get their listeners.
		if (extras != null) {
			miverelTag = extras.getString("miverel");
			// Only the exact value ".miverel" makes appendFiles show folders whose names end in
			// ".miverel".
			if (miverelTag != null && miverelTag.equals(".miverel")) {
				includeMiverel = true;
			}
			filterText = extras.getString("filter");
			String path = extras.getString("pathRoot");
			if (path != null) {
				// rootPath is static, so it is set here on every launch that has extras, and a
				// missing "pathRoot" goes back to "/".
				rootPath = path;
			} else {
				rootPath = "/";
			}
			String locked = extras.getString("changan");
			if (filterText != null) {
				filterEnabled = true;
			} else {
				filterEnabled = false;
			}
			// Only whether "changan" is present counts, not its value.
			if (locked != null) {
				rootLocked = true;
			} else {
				rootLocked = false;
			}

			// //////////////////////////////// 对于搜索界面的初始化
			String search = extras.getString("search");
			searchEdit = (EditText) findViewById(R.id.cxy_Editsearch);
			if (search != null) {
				findViewById(R.id.LinearLayoutsearch).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.LinearLayoutsearch).setVisibility(View.GONE);
			}

			// //////////////////////////////// 对于修改界面的初始化
			String rename = extras.getString("rename");
			renameEdit = (EditText) findViewById(R.id.cxy_Editrename);
			// Save mode needs both the "rename" name and content set through setContent; with
			// either one missing, only browsing is shown.
			if (rename != null && content != null) {
				renameMode = true;
				findViewById(R.id.LinearLayoutrename).setVisibility(View.VISIBLE);
				renameEdit.setText(rename);
			} else {
				renameMode = false;
				findViewById(R.id.LinearLayoutrename).setVisibility(View.GONE);
			}

			// ///////////////////////////////// 浏览界面的初始化
			// 可以展示文件和夹
			File file = new File(rootPath);

			if (file.exists()) {

				// filters must be ready before showDirectory, because filterFile reads it for
				// every file.
				if (filterEnabled)
					filters = splitString(filterText, ","); // 调用函数准备过滤文本
				showDirectory(rootPath);
			} else {
				String msg = "传入的文件路径" + rootPath + "不存在";
				dialog = new AlertDialog.Builder(context)
						.setTitle("警告").setMessage(msg + "\n")
						.setPositiveButton("确定", new DialogOkListener()).create();
				dialog.show();
			}
		}
		findViewById(R.id.cxy_Button01).setOnClickListener(new SearchButtonListener(this));
		findViewById(R.id.cxy_Button02).setOnClickListener(new SaveButtonListener(this));

		confirmButton = (Button) findViewById(R.id.cxy_Button03);
		confirmButton.setOnClickListener(new ConfirmButtonListener(this));
	}

	// 返回按钮重写，返回空的文件路径
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result code 1 with "fileurl" set to null. Other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (extras == null) {
				extras = new Bundle();
			}
			// Back always returns a null path, even when a row was selected earlier.
			extras.putString("fileurl", null);
			intent.putExtras(extras);
			this.setResult(1, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
