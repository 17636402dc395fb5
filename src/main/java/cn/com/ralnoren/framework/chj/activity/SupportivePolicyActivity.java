/*
 * Shows a policy detail page in a WebView with JavaScript enabled, loading
 * SERVICE_POLICY_PARTICULARS with the "id" extra appended. onCreate loads it once, and
 * loadAfreshClick, a handler bound from the layout, loads it again so the user can retry. When
 * BaseActivity's isNetAvailable reports no network the WebView is hidden instead of loaded.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;

public class SupportivePolicyActivity extends BaseActivity implements View.OnClickListener
{
	private WebView supportive_webview;
	private ImageButton policy_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supportive_policy);
		intview();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intview()
	{
		policy_finish = (ImageButton) findViewById(R.id.policy_finish);
		policy_finish.setOnClickListener(this);
		supportive_webview = (WebView) findViewById(R.id.supportive_webview);
		supportive_webview.getSettings().setJavaScriptEnabled(true);
	}

	public void loadAfreshClick(View v)
	{
		loadWebView();
	}

	private void loadWebView()
	{
		// The visibility is set on every attempt, so a retry after the network returns shows the
		// WebView again.
		if (isNetAvailable())
		{
			supportive_webview.setVisibility(View.VISIBLE);
			supportive_webview.loadUrl(MyURL.SERVICE_POLICY_PARTICULARS + getIntent().getStringExtra("id"));
		} else
		{
			supportive_webview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.policy_finish:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		supportive_webview = null;
		policy_finish = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
