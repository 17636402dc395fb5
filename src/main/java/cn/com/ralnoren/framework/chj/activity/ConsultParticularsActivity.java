/*
 * Shows one consult's detail page in a WebView and lets the user delete it after confirming. Both
 * the page URL and the delete endpoint depend on whether the stored user nature equals
 * Help.enterprise, and both use the "id" intent extra. The deletion runs on a background thread
 * and reports back through handler, which shows a toast and, on success, sets the result and
 * finishes.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * ********************************
 * @ClassName: ConsultParticularsActivity   
 * @Description: 资讯详情
 * *******************************
 */
public class ConsultParticularsActivity extends BaseActivity {
	private ImageButton cosult_particulars_finish, cosult_particulars_clear;
	private WebView webView;

	/**
	 * Message codes are shared with deleteConsult: 819 means deletion succeeded, 1092 means it failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 819) {
				T.showShort(ConsultParticularsActivity.this, getString(R.string.delete_successful));
				// The starting activity receives result code 4895 only after a successful
				// deletion.
				setResult(4895);
				finish();
			} else if (msg.what == 1092) {
				T.showShort(ConsultParticularsActivity.this, getString(R.string.delete_failure));
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled so the background thread in deleteConsult stops posting once the activity is
		// destroyed.
		handler = null;
		cosult_particulars_finish = null;
		cosult_particulars_clear = null;
		webView = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_particulars);
		initView();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		cosult_particulars_finish = (ImageButton) findViewById(R.id.consult_particulars_finish);
		cosult_particulars_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		cosult_particulars_clear = (ImageButton) findViewById(R.id.consult_particulars_dele);
		cosult_particulars_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The helper supplies the "取消" label; the negative button is reassigned to delete,
				// which starts deleteConsult and closes the dialog without waiting for the result.
				CustomDialog.Builder builder = DialogUtils.showDeleteDialog(ConsultParticularsActivity.this,
						getString(R.string.delete_consult), getString(R.string.delete_not_cancel), "取消");
				builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteConsult();
						dialog.dismiss();
					}
				}).create().show();
			}

		});
		webView = (WebView) findViewById(R.id.consult_particulars_webview);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * 
	 * @Title: loadAfreshClick
	 * @Description: 重新加载按钮
	 * @param v    
	 * @return void    
	 */
	public void loadAfreshClick(View v) {
		loadWebView();
	}

	private void loadWebView() {
		// isNetAvailable comes from BaseActivity; when offline, the delete button and page stay
		// hidden until loadAfreshClick calls this again.
		if (isNetAvailable()) {
			cosult_particulars_clear.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			// equals is called on Help.enterprise, so a null user nature takes the personal branch
			// instead of throwing.
			if (Help.enterprise.equals(SPFUtils.getUserNature())) {
				// The id extra is concatenated onto the base URL; a missing extra appends the text
				// "null".
				webView.loadUrl(MyURL.ENTERPRISE_REG_PROFESSIONAL + this.getIntent().getStringExtra("id"));
			} else {
				webView.loadUrl(MyURL.PROFESSIONAL_REG_PROFESSIONAL + this.getIntent().getStringExtra("id"));
			}
		} else {
			cosult_particulars_clear.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		}
	}

	private void deleteConsult() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The post runs off the main thread because HttpUtils.getStringHttpClientPost
				// blocks on the network.
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The server receives the stored session id and the consult id under the key
				// "str".
				nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
				nvps.add(new BasicNameValuePair("str", getIntent().getStringExtra("id")));
				try {
					String content = null;
					if (Help.enterprise.equals(SPFUtils.getUserNature())) {
						content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_REGISTER_DELETE, nvps);
					} else {
						content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_REGISTER_DELETE, nvps);
					}
					// A null or non-JSON reply throws here; the exception is only printed and no
					// message is sent, so no toast appears.
					JSONObject jsonObject = new JSONObject(content);
					// A status that is false or absent sends 1092; the null checks skip posting
					// once onDestroy has cleared handler.
					if (jsonObject.optBoolean("status") && handler != null) {
						handler.sendEmptyMessage(819);
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(1092);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}

}
