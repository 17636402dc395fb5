/*
 * Shows the detail page for a service agency in a web view, loaded from a fixed base URL plus the
 * "id" intent extra. Offline, the web view is hidden instead, and loadAfreshClick retries the same
 * load. The single button closes the page.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;

public class FacilitatingAgencyActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView facilitating_agency_webview; // 便民服务机构详情

	private ImageButton facilitating_agency_finish; // 完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facilitating_agency);
		intview();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intview() {
		facilitating_agency_finish = (ImageButton) findViewById(R.id.facilitating_agency_finish);
		facilitating_agency_finish.setOnClickListener(this);
		facilitating_agency_webview = (WebView) findViewById(R.id.facilitating_agency_webview);
		// JavaScript is turned on before any load, since onCreate calls loadWebView right after
		// this method.
		facilitating_agency_webview.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * 重新加载
	 * 
	 * @param v
	 */
	public void loadAfreshClick(View v) {
		loadWebView();
	}

	private void loadWebView() {
		if (isNetAvailable()) {
			// Made visible again here because an earlier offline attempt hides it.
			facilitating_agency_webview.setVisibility(View.VISIBLE);
			facilitating_agency_webview.loadUrl(MyURL.FACILITATING_AGENCY_PARTICULARS
					+ getIntent().getStringExtra("id"));
		} else {
			facilitating_agency_webview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 完成
		case R.id.facilitating_agency_finish:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		facilitating_agency_webview = null;
		facilitating_agency_finish = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

}
