/*
 * Shows a special credit product's detail page in a web view and lets an enterprise user apply for
 * it. When the network is available, loadWebView loads a base URL plus the "id" extra. Otherwise
 * it shows the failure layout, and loadAfreshClick retries from there. The apply button checks
 * login first, then the stored user nature, before opening the application form.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

/**
 * 特色信贷详情页面
 * 
 */
public class FeatureCreditActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout feature_apply_for; // 申请
	private WebView feature_credit_webview; // 特色信贷详情
	private ImageButton feature_credit_finish; // 返回上一层
	private Context context;
	private LinearLayout failureLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_credit);
		intview();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intview() {
		context = this;
		failureLoad = (LinearLayout) findViewById(R.id.load_failure_layout);
		feature_apply_for = (LinearLayout) findViewById(R.id.feature_apply_for);
		feature_apply_for.setOnClickListener(this);
		feature_credit_finish = (ImageButton) findViewById(R.id.feature_credit_finish);
		feature_credit_finish.setOnClickListener(this);
		feature_credit_webview = (WebView) findViewById(R.id.feature_credit_webview);
		// JavaScript is on before the first load, which onCreate runs right after this method.
		feature_credit_webview.getSettings().setJavaScriptEnabled(true);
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
			failureLoad.setVisibility(View.GONE);
			// The failure layout is hidden first, so a retry after an offline attempt shows the
			// page.
			feature_credit_webview.loadUrl(MyURL.CHARACTERISTICS_OF_CREDIT_PRODUCTS_PARTICULARS
					+ getIntent().getStringExtra("id"));
		} else {
			failureLoad.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.feature_credit_finish:
			finish();
			break;
		case R.id.feature_apply_for:
			// 申请特色信贷
			if (SPFUtils.getLoginState()) {
				if (Help.enterprise.equals(SPFUtils.getUserNature())) {
					Intent tent = new Intent();
					// The form receives a fixed product-type name plus the same id this page was
					// opened with.
					tent.putExtra("name", "特色信贷");
					tent.putExtra("id", getIntent().getStringExtra("id"));
					tent.setClass(context, FinancialApplyForActivity.class);
					startActivity(tent);
				}else{
					T.showShort(context, getString(R.string.enterprise_user_apply));
				}
			}else{
				startActivity(new Intent(context,LoginActivity.class));
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		feature_credit_webview = null;
		feature_credit_finish = null;
		feature_apply_for = null;
		failureLoad = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

}
