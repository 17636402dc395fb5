/*
 * Shows a product detail page in a WebView with JavaScript on, loading a base URL followed by the
 * "id" extra. When isNetAvailable is false the WebView is hidden instead, and loadAfreshClick
 * retries the same load.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;

public class ProductDetailsActivity extends BaseActivity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);

		webView = (WebView) findViewById(R.id.product_details_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		loadWebView();
	}

	public void loadAfreshClick(View view) {
		loadWebView();
	}

	private void loadWebView() {
		if (isNetAvailable()) {
			webView.setVisibility(View.VISIBLE);
			// The id is appended directly, so a missing extra adds the text "null".
			webView.loadUrl(MyURL.PATENT_SERVICE_DETAILS
					+ getIntent().getStringExtra("id"));
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the WebView reference and swaps in an empty layout before asking for garbage
		// collection.
		webView = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	public void productDetailsBackClick(View view) {
		finish();
	}
}
