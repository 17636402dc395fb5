/*
 * Shows a web page for an expert or a course, chosen by the "title" intent extra, with a button
 * that leads to a consulting form or an application form. loadWebView checks the network, then
 * picks the URL and the visible button from the title. loadAfreshClick reruns it from the failure
 * layout. Both action buttons need a logged-in user and otherwise open the login screen.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

/**
 * 专家详情页面
 * 
 */
public class ExpertsDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView webView;
	private Button consultingBtn;
	private Button applyBtn;
	private ImageButton backBtn;
	private TextView titleText;
	private LinearLayout failureLayout;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experts_details);
		titleText = (TextView) findViewById(R.id.experts_details_title_text);
		// loadWebView later compares this title text, so the title decides which page loads.
		titleText.setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.experts_details_webview);
		backBtn = (ImageButton) findViewById(R.id.experts_details_back_btn);
		consultingBtn = (Button) findViewById(R.id.experts_details_consulting);
		applyBtn = (Button) findViewById(R.id.experts_details_apply);
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		webView.getSettings().setJavaScriptEnabled(true);
		consultingBtn.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		loadWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView = null;
		consultingBtn = null;
		applyBtn = null;
		backBtn = null;
		titleText = null;
		failureLayout = null;
		setContentView(R.layout.activity_null);
		System.gc();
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
			failureLayout.setVisibility(View.GONE);
			// Only the exact experts_details string gives the expert page and the consulting
			// button. Any other title loads a course page with the apply button. Each URL is the
			// base constant with the "id" extra appended.
			if (titleText.getText().toString()
					.equals(getString(R.string.experts_details))) {
				consultingBtn.setVisibility(View.VISIBLE);
				webView.loadUrl(MyURL.PROFESSIONAL_DETAILS
						+ getIntent().getStringExtra("id"));
			} else {
				applyBtn.setVisibility(View.VISIBLE);
				webView.loadUrl(MyURL.COMMON_LESSON_DETAIL
						+ getIntent().getStringExtra("id"));
			}
		} else {
			// Offline, only the failure layout is shown; the web view keeps whatever it had.
			failureLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.experts_details_back_btn:
			finish();
			break;
		case R.id.experts_details_consulting:
			if (SPFUtils.getLoginState()) {
				// Passes the consulting title and the same id on to the form.
				startActivity(new Intent(this,
						ApplyIntellPropertyActivity.class).putExtra("title",
						getString(R.string.consulting)).putExtra("id",
						getIntent().getStringExtra("id")));
			} else {
				startActivity(new Intent(ExpertsDetailsActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.experts_details_apply:
			if (SPFUtils.getLoginState()) {
				// The course id and the apply title go to the course application form.
				startActivity(new Intent(this, ApplyCourseActivity.class)
						.putExtra("id", getIntent().getStringExtra("id"))
						.putExtra("title", getString(R.string.apply)));
			} else {
				startActivity(new Intent(ExpertsDetailsActivity.this,
						LoginActivity.class));
			}
			break;
		}
	}
}
