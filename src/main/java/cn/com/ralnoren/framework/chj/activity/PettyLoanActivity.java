/*
 * Shows a remote page in a JavaScript-enabled WebView and offers an apply button below it.
 * loadWebView checks the network first: with a connection it hides the failure layout and loads
 * the URL, and without one it shows that layout. loadAfreshClick repeats the same check and load.
 * The apply button opens the login screen for a logged-out user. It opens the application form
 * only for an enterprise user, and shows a notice to anyone else.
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
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

public class PettyLoanActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/* 返回按钮 */
	private ImageButton petty_loan_finish;
	/* 网页 */
	private WebView petty_webview;
	private LinearLayout petty_call_phone;
	private TextView title;
	/*失败布局页*/
	private LinearLayout failureLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_petty_loan);
		intview();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intview() {
		context = this;
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		title=(TextView) findViewById(R.id.petty_loan_title);
		petty_loan_finish = (ImageButton) findViewById(R.id.petty_loan_finish);
		petty_loan_finish.setOnClickListener(this);

		petty_call_phone = (LinearLayout) findViewById(R.id.petty_call_phone);
		petty_call_phone.setOnClickListener(this);

		petty_webview = (WebView) findViewById(R.id.petty_loan_webview);
		petty_webview.getSettings().setJavaScriptEnabled(true);// 加上这个支持js功能
	}

	/**
	 * Retries the load. The public (View) signature matches what a layout onClick attribute
	 * requires.
	 */
	public void loadAfreshClick(View view) {
		loadWebView();
	}

	/**加载页面*/
	private void loadWebView() {
		// isNetAvailable comes from BaseActivity. Only connectivity is checked here, so a page
		// that later fails to load does not bring back the failure layout.
		if (isNetAvailable()) {
			failureLayout.setVisibility(View.GONE);
			petty_webview
					.loadUrl(MyURL.DRIBBLET);
		}else {
			failureLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.petty_loan_finish:
			finish();
			break;
		case R.id.petty_call_phone:
			// A logged-out user is sent to login and the method returns. After logging in, the
			// user must tap apply again.
			if (!SPFUtils.getLoginState()) {
				startActivity(new Intent(PettyLoanActivity.this, LoginActivity.class));
				return;
			}
			if (Help.enterprise.equals(SPFUtils.getUserNature())) {
				Intent tent=new Intent();
				// The screen's current title text goes to the form as the "name" extra.
				tent.putExtra("name",title.getText().toString());
				tent.setClass(PettyLoanActivity.this, FinancialApplyForActivity.class);
				startActivity(tent);
			} else {
				T.showShort(PettyLoanActivity.this, getString(R.string.enterprise_user_apply));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After super.onDestroy the view references are dropped and an empty layout is set, so
		// this activity holds no more references to the old views.
		context = null;
		petty_loan_finish = null;
		petty_webview = null;
		petty_call_phone = null;
		title=null;
		failureLayout=null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

}
