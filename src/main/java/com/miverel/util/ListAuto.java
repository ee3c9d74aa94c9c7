/*
 * List screen with a footer that loads more items. addLoadMoreFooter inflates the footer, keeps
 * its progress bar, status text and retry button, and adds it to the list while it is invisible.
 * showLoading, hideLoading and showError then switch the footer between its loading, hidden and
 * failed states. pageIndex and pageSize hold the paging position for subclasses.
 */
package com.miverel.util;

import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miverel.reader.sunshinereader.R;

public class ListAuto extends ListActivity {
	private View footerView;
	
	private TextView statusText;
	
	private ProgressBar progressBar;
	
	private View footerButton;
	
	//分页
	public  int pageIndex=0;   //页码索引  第一页为0,第3页为2
	public  int pageSize=5;        // 每页记录数
	
	/**
	 * Must run before the other footer methods, since they use the views found here. It also has
	 * to be called before the list adapter is set, because addFooterView on older platforms
	 * rejects footers added after that.
	 */
	public final void addLoadMoreFooter() {
		LayoutInflater inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.bookcity_listloading, null);
        this.progressBar = (ProgressBar) footerView.findViewById(R.id.ProgressBar01);
		this.statusText = (TextView) footerView.findViewById(R.id.TextView01);
		this.footerButton = footerView.findViewById(R.id.Button01);
		this.footerButton.setOnClickListener(new LoadMoreClickListener(this));
		// Hidden but still takes up space, so the list height stays the same when it is shown.
		footerView.setVisibility(View.INVISIBLE);
	
	    getListView().addFooterView(footerView);
	}
	/**
	 * 显示正在下载的提示
	 */
	public final void showLoading() {
		this.progressBar.setVisibility(View.VISIBLE);
		this.footerButton.setVisibility(View.INVISIBLE);
		this.statusText.setText("正在下载中……");
		footerView.setVisibility(View.VISIBLE);
		getListView().invalidate();
	}
	/**
	 * 隐藏“正在下载”的提示
	 */
	public final void hideLoading() {
		footerView.setVisibility(View.INVISIBLE);
		getListView().invalidate();
	}
	
	/**
	 * 显示联网失败的提示
	 */
	public final void showError() {
		// The failed state swaps the progress bar for the retry button, whose clicks go to
		// LoadMoreClickListener.
		this.progressBar.setVisibility(View.INVISIBLE);
		this.footerButton.setVisibility(View.VISIBLE);
		this.statusText.setText("对不起，联网失败，请稍后重试。");
		footerView.setVisibility(View.VISIBLE);
		getListView().invalidate();
	}
	
	
}
