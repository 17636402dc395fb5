/*
 * Shows an enterprise's detail page in a WebView with JavaScript enabled. The URL is a fixed base
 * plus the "id" intent extra. When the network is unavailable the WebView is hidden instead, and
 * loadAfreshClick retries the same check and load.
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
 * 类的功能:企业详情
 */
public class EnterpriseParticularsActivity extends BaseActivity implements View.OnClickListener{
	private WebView enterprise_particulars_webview;
	private ImageButton enterprise_particulars_finish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_particulars);
		intview();
		loadWebView();
	}
    
	@SuppressLint("SetJavaScriptEnabled") 
	private void intview() {
		enterprise_particulars_finish = (ImageButton)findViewById(R.id.enterprise_particulars_finish);
		enterprise_particulars_finish.setOnClickListener(this);
		enterprise_particulars_webview = (WebView)findViewById(R.id.enterprise_particulars_webview);
		enterprise_particulars_webview.getSettings().setJavaScriptEnabled(true);
	}
	
	public void loadAfreshClick(View view) {
		loadWebView();
	}
	
	
    private void loadWebView() {
    	if(isNetAvailable()) {
    		enterprise_particulars_webview.setVisibility(View.VISIBLE);
    		// If the "id" extra is missing, string concatenation appends the text "null" to the
    		// URL.
    		enterprise_particulars_webview.loadUrl(MyURL.FINANCIAL_ENTERPRISE_ALLIANCE_PARTICULARS+getIntent().getStringExtra("id"));
    	} else {
    		enterprise_particulars_webview.setVisibility(View.GONE);
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enterprise_particulars_finish:
			finish();
			break;
			
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		enterprise_particulars_finish = null;
		enterprise_particulars_webview=null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
