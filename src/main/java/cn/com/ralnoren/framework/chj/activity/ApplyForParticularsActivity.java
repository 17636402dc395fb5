/*
 * Shows a device's detail page in a WebView loaded from a fixed URL plus the "id" intent extra,
 * and lets the user delete that device. Delete asks for confirmation, then posts the same id on a
 * worker thread to the enterprise or personal endpoint, chosen by the stored user nature. A
 * Handler turns the reply into a toast; on success it also sets result 6851 and finishes.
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
 * 获取设备的详情信息
 *
 */
public class ApplyForParticularsActivity extends BaseActivity {

	private WebView webView;
	private ImageButton deleBtn;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deleBtn = null;
		webView = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for_particulars);
		intview();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intview() {
		deleBtn = (ImageButton) findViewById(R.id.apply_for_particulars_dele);
		ImageButton finish = (ImageButton) findViewById(R.id.apply_for_prriculars_finish);
		//关闭
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		webView = (WebView) findViewById(R.id.apply_for_device_webview);
		// The page is loaded as a full web page with scripts running.
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * 重新加载
	 * @param v
	 */
	public void loadAfreshClick(View v){
		loadWebView();
	}
	
	/**
	 * 加载数据
	 */
	private void loadWebView() {
		// With no network, both the page and the delete button are hidden, so a deletion cannot be
		// started; loadAfreshClick retries this check.
		if(isNetAvailable()){  
			
			deleBtn.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(MyURL.APT_DEVICE_DETAILS + getIntent().getStringExtra("id"));
		}else{
			webView.setVisibility(View.GONE);
			deleBtn.setVisibility(View.GONE);
		}

	}

	public void deleteClick(View v){
		CustomDialog.Builder builder = DialogUtils.showDeleteDialog(this, getString(R.string.delete_device), getString(R.string.delete_not_cancel), "取消");
		// The button labelled delete is the dialog's negative button. The dialog closes at once
		// while the request runs in the background.
		builder.setNegativeButton("删除",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteDevice();					
				dialog.dismiss();
			}
		}).create().show();
	}
	

	
	/**
	 * 删除设备信息
	 */
	private void deleteDevice() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
					nvps.add(new BasicNameValuePair("str",getIntent().getStringExtra("id")));
					String content;
					// Enterprise users post to the enterprise endpoint, and every other stored
					// user nature goes to the personal endpoint.
					if(Help.enterprise.equals(SPFUtils.getUserNature())){
						content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_APT_DEVICE_RECEIVE_DELETE, nvps);
					}else{
						content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_APT_DEVICE_RECEIVE_DELETE, nvps);
					}
					System.out.println(content + "------设备详情");
					JSONObject json = new JSONObject(content);
					// optBoolean also accepts the string "true". A missing status counts as
					// failure (1365). An exception sends no message at all.
					if (json.optBoolean("status")) {
						handler.sendEmptyMessage(1092);
					} else {
						handler.sendEmptyMessage(1365);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1365: // 删除失败
				T.showShort(ApplyForParticularsActivity.this, getString(R.string.delete_failure));
				break;
			case 1092: // 删除成功
				T.showShort(ApplyForParticularsActivity.this, getString(R.string.delete_successful));
				// The result code 6851 is returned to whichever activity started this one for a
				// result.
				ApplyForParticularsActivity.this.setResult(6851);
				ApplyForParticularsActivity.this.finish();
				break;
			}
		}
	};
}
