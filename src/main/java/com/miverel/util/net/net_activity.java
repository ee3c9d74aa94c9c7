/*
 * Shows a connect/download dialog while a NetworkLoader fetches what the Intent extras describe,
 * and hands the outcome back to the caller through setResult. onCreate reads the extras, chooses
 * which progress bar is visible, creates the loader with a LoaderHandler bound to this activity
 * and starts the request. showProgress, showError and finishWithResult update the dialog and end
 * it. finishWithResult writes data, error and register into the same extras Bundle and finishes
 * with result code 1, and the back key or cancel button finishes with a null result.
 */
package com.miverel.util.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miverel.reader.sunshinereader.R;

/*
 * to use NetworkLoader to get data from network need show progress info to 
 * user by simply use the net_activity is ok. 
 */

public class net_activity extends Activity {
	private String url = null;
	private String netType = null;
	private String title = null;
	private String connectingText = "正在连接网络……";
	private String downloadingText = "正在下载数据……";

	private byte[] postData = null;

	private int requestCode = 1234;
	
	private String filePath;
	private String postParams;
	private String postFiles;
	
	private Handler handler = new LoaderHandler(this);

	Button retryButton;
	private Button cancelButton;
	private TextView titleView;
	TextView messageView;

	private Bundle extras;
	private String message;
	
	/**
	 * The wrap point for the cycling bar used when the total size is unknown.
	 */
	static int maxProgress = 100;
	ProgressBar progressBar;
	/**
	 * Read from the "loadingbar" extra; when false, progress updates show only a generic waiting
	 * text.
	 */
	boolean showLoadingBar;
	
	NetworkLoader loader;

	/**
	 * Chooses the loader call: upload when postparams or postfiles are given, request with
	 * postData when present, get for a null or "GET" nettype, and request with no data otherwise.
	 * Retry stays disabled until showError enables it.
	 */
	void startRequest() {
		retryButton.setEnabled(false);

		if (message != null && message.length() > 0) {
			messageView.setText(message);
		} else {
			messageView.setText(connectingText);
		}
		// get datatemp from server
		if (postParams != null || postFiles != null) {
			loader.upload(url, postParams, postFiles, filePath);
		} else if (postData != null) {
			loader.request(url, postData, requestCode, filePath);
		} else {
			if (netType == null || netType.equals("GET")) {
				loader.get(url, requestCode, filePath);
			} else {
				loader.request(url, null, requestCode, filePath);
			}
		}

	}

	// show the error and allow a retry
	static void showError(net_activity activity, String error) {
		// Re-enables retry so the user can call startRequest again.
		activity.messageView.setText(error + ",请稍后重试");
		activity.messageView.invalidate();
		activity.retryButton.setEnabled(true);
	}

	// progress[0] is the downloaded size, progress[1] the total size or -1 if unknown
	static void showProgress(net_activity activity, int[] progress) {
		if (!activity.showLoadingBar) {
			activity.showMessage("联网中,请稍候……");
		} else if (progress[1] == -1) {
			// With an unknown total, each non-zero update adds 10 and the bar wraps to 0 at
			// maxProgress, so it keeps cycling.
			activity.showMessage("已下载[" + progress[0] / 1024 + "k]");
			if (progress[0] != 0) {
				activity.progressBar.incrementProgressBy(10);
			}
			if (activity.progressBar.getProgress() >= maxProgress) {
				activity.progressBar.setProgress(0);
			}
		} else {
			activity.showMessage("已下载[" + progress[0] / 1024 + "k/" + progress[1] / 1024 + "k]");
			// The long cast keeps the product from overflowing for large files; e.g. 512000 of
			// 1024000 bytes gives 50.
			activity.progressBar.setProgress((int) ((long) progress[0] * 100 / progress[1]));
		}
	}

	void showMessage(String message) {
		// A caller-supplied message suppresses all later status text, so it stays on screen.
		if (this.message == null || this.message.length() <= 0) {
			messageView.setText(message == null ? "" : message);
			messageView.invalidate();
		}
	}

	/**
	 * Cancels the loader first so no further updates arrive after the result is set.
	 */
	void finishWithResult(byte[] result, String error, int register) {
		if (loader != null) {
			loader.cancel();
		}
		loader = null;
		Intent intent = new Intent();
		// set result
		extras.putByteArray("data", result);
		extras.putString("error", error);
		extras.putInt("register", register);
		intent.putExtras(extras);
		setResult(1, intent);
		// finish this activity
		finish();
	}

	void cancel() {
		if (loader != null) {
			loader.cancel();
		}
		finishWithResult(null, "取消联网！", 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.net_connect_dialog);

		// init ui
		retryButton = (Button) findViewById(R.id.button1);
		retryButton.setText("重试");
		cancelButton = (Button) findViewById(R.id.button2);
		cancelButton.setText("返回");

		titleView = (TextView) findViewById(R.id.alertTitle);
		titleView.setText("联网");

		messageView = (TextView) findViewById(R.id.message);
		messageView.setLines(3);
		messageView.setText(connectingText);

		Button button3 = (Button) findViewById(R.id.button3);
		button3.setVisibility(View.GONE);

		ImageView imageView = (ImageView) findViewById(R.id.titleDivider);
		imageView.setVisibility(View.VISIBLE);

		//loader with handler from net_activity
		loader = new NetworkLoader(this, handler);

		// set listener
		retryButton.setOnClickListener(new RetryListener(this));
		cancelButton.setOnClickListener(new CancelListener(this));

		retryButton.setEnabled(false);

		// The extras Bundle is kept because finishWithResult writes its results back into it.
		extras = getIntent().getExtras();
		if (extras != null) {
			netType = extras.getString("nettype");
			url = extras.getString("url");
			postData = extras.getByteArray("postdata");
			title = extras.getString("title");
			postParams = extras.getString("postparams");
			postFiles = extras.getString("postfiles");
			filePath = extras.getString("filepath");
			showLoadingBar = extras.getBoolean("loadingbar");
			
			if (title != null && title.length() > 0) {
				titleView.setText(title);
			}
			message = extras.getString("message");
			if (message != null && message.length() > 0) {
				messageView.setText(message);
			}
		}
		
		// Only one bar stays visible: progress_1 when the loading bar is requested, and progress
		// otherwise.
		if(!showLoadingBar){
			progressBar = (ProgressBar) findViewById(R.id.progress_1);
			progressBar.setVisibility(View.GONE);
			progressBar = (ProgressBar) findViewById(R.id.progress);
		}
		else{
			progressBar = (ProgressBar) findViewById(R.id.progress);
			progressBar.setVisibility(View.GONE);
			progressBar = (ProgressBar) findViewById(R.id.progress_1);
		}
		
		// start retrive the data when created
		startRequest();

	}

	@Override
	protected void onDestroy() {
		// 界面销毁时停止联网线程
		if (loader != null) {
			// Stops the loader when the screen goes away, even if it was not finished through
			// cancel.
			loader.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is treated as cancel and consumed, so the caller always receives a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
