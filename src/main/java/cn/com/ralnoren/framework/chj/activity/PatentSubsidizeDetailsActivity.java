/*
 * Shows a server-rendered detail page in a WebView chosen by the "title" intent extra. The title
 * picks one of three base URLs, and the "id" extra is appended to it. Without a network connection
 * the WebView is hidden, and the reload click retries.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;

public class PatentSubsidizeDetailsActivity extends BaseActivity {

	private WebView webView; // 网页控件
	private TextView title; // webview title

	/**
	 * JavaScript is enabled for the loaded pages, so the lint warning is suppressed.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patent_subsidize_details);
		title = (TextView) findViewById(R.id.patent_subsidize_details_title_text);
		webView = (WebView) findViewById(R.id.patent_subsidize_details_webview);

		webView.getSettings().setJavaScriptEnabled(true); // 支持javascrip脚本

		// 根据标头 ball 改变 header
		if (getIntent().getStringExtra("title").equals("走廊政策详情")) {
			// The corridor title is shown shortened, while loadWebView still compares the original
			// extra to choose the corridor URL.
			title.setText("政策详情");
		} else {
			title.setText(getIntent().getStringExtra("title"));
		}

		// The header text is set before loading, so it appears even when the network check hides
		// the page.
		loadWebView(); // 加载 web 界面
	}

	/**
	 * @function 加载失败 点击重新加载
	 * @attr
	 * @return void
	 * @param v
	 */
	public void loadAfreshClick(View v) {
		loadWebView();
	}

	/**
	 * @function 加载webview
	 * @attr
	 * @return void
	 */
	private void loadWebView() {
		// When isNetAvailable returns false, nothing is loaded and the WebView is hidden until a
		// reload click succeeds.
		if (isNetAvailable()) { // 网络是否联通
			webView.setVisibility(View.VISIBLE);
			// The title is matched against two string resources and one literal; a title matching
			// none of them loads nothing but leaves the WebView visible.
			if (getIntent().getStringExtra("title").equals(
					getString(R.string.policy_details))) { // 政策详情
				webView.loadUrl(MyURL.POLICY_DETAILS
						+ getIntent().getStringExtra("id"));
			} else if (getIntent().getStringExtra("title").equals(
					getString(R.string.patent_subsidize_details))) {
				// 专利补贴详情
				webView.loadUrl(MyURL.PATENT_SUNSIDIZE_DETAILS
						+ getIntent().getStringExtra("id"));
			} else if (getIntent().getStringExtra("title").equals("走廊政策详情")) {
				// 通用走廊 详情
				webView.loadUrl(MyURL.COMMON_CORRIDOR_DETAIL
						+ getIntent().getStringExtra("id"));
			}
		} else {
			webView.setVisibility(View.GONE); // 控件隐藏起来
		}
	}

	/**
	 * @Description 重新设置View为空 回收内存
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView = null;
		title = null;
		// Replaces the content view with the activity_null layout after the fields are cleared.
		setContentView(R.layout.activity_null);
		System.gc();
	}

	/**
	 * Title: Description: 返回点击
	 * 
	 * @param v
	 */
	public void patentSubsidizeDetailsBackClick(View v) {
		// Back click bound from the layout; it simply closes the screen.
		finish();
	}
}
