/*
 * Shows a financing platform page in a WebView with a back button and an apply button. onCreate
 * binds the views and then loads the page, and the failure layout's reload handler repeats the
 * same load. Applying sends a logged-out user to LoginActivity, lets an enterprise user open
 * ApplyForActivity, and gives any other user a short message.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

/**
 * 融资平台页面
 * 
 */
public class FinancingtTerraceActivity extends BaseActivity implements View.OnClickListener {

	/**	上下文*/
	private Context context;
	
	private ImageButton finanvingt_finish;
	private Button apply_for; //申请融资
	private WebView fiancing_webview;
	
	/**	显示加载失败的布局*/
	private LinearLayout failureLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financingt_terrace);
		intview();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intview() {
		context = this;
		finanvingt_finish = (ImageButton) findViewById(R.id.financingt_finish);
		apply_for = (Button) findViewById(R.id.apply_for);
		fiancing_webview = (WebView) findViewById(R.id.financingt_webview);
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		finanvingt_finish.setOnClickListener(this);
		apply_for.setOnClickListener(this);
		// JavaScript is switched on here, before loadWebView runs, so the page's scripts work from
		// the first load.
		fiancing_webview.getSettings().setJavaScriptEnabled(true);
	}
	
	/**
	 * 重新加载的按钮事件
	 */
	public void loadAfreshClick(View view) {
		loadWebView();
	}
	
	/**
	 * webview加载url
	 */
	private void loadWebView() {
		// Offline, no request is made and the failure layout stays visible until loadAfreshClick
		// is called with a network available.
		if(isNetAvailable()) {
			failureLayout.setVisibility(View.GONE);
			fiancing_webview.loadUrl(MyURL.FIANLCING_PLATFORM);
		} else {
			failureLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.financingt_finish:
			finish();
			break;
		case R.id.apply_for:
			if(!SPFUtils.getLoginState()){
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				// Comparing from the constant side means a null user nature counts as
				// non-enterprise instead of throwing.
				if (Help.enterprise.equals(SPFUtils.getUserNature())) {
					startActivity(new Intent(context, ApplyForActivity.class));
				} else {
					T.showShort(context, getString(R.string.enterprise_user_apply));
				}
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
		fiancing_webview = null;
		apply_for = null;
		finanvingt_finish = null;
		failureLayout = null;
		// Swapping in the activity_null layout after the fields are cleared detaches the old view
		// tree, WebView included.
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
