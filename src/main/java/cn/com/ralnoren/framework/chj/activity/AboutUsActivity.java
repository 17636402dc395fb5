/*
 * Shows the about page in a WebView with JavaScript enabled. It loads the page only when the
 * network is available and hides the view otherwise; a retry click loads it again, and the back
 * button closes the screen.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity {

	private ImageButton about_finish;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		intview();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intview() {
		about_finish = (ImageButton) findViewById(R.id.about_finish);
		about_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.about_webview);
		webview.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Retries the load, so the page appears once a connection returns after the first attempt hid
	 * the view.
	 */
	public void loadAfreshClick(View v) {
		loadWebView();
	}

	/**
	 * 加载网页
	 */
	private void loadWebView() {
		if (isNetAvailable()) {
			webview.setVisibility(View.VISIBLE);
			webview.loadUrl(MyURL.ABOUT_US);
		} else {
			webview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		about_finish = null;
		webview = null;
		// Swaps in an empty layout and drops the view fields so the destroyed screen's views can
		// be collected.
		setContentView(R.layout.activity_null);
		System.gc();
	}

}
