/*
 * Shows a public device's detail page in a WebView and offers deletion after a confirmation
 * dialog. On a worker thread, deletion posts the session id and the device id (under the key
 * "str") to the enterprise or personal endpoint chosen by the stored user nature. The worker
 * reports through handler, which shows the outcome and, on success, sets result 4874 and closes
 * the screen.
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
 * 类的功能:公共设备详情
 */
public class EquipmentParticularsActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;
	private ImageButton deleteBtn;
	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_particulars);
		intview();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intview() {
		backBtn = (ImageButton) findViewById(R.id.equipment_partculars_finish);
		backBtn.setOnClickListener(this);
		deleteBtn = (ImageButton) findViewById(R.id.equipment_partculars_delete);
		deleteBtn.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.equipment_particulars_webview);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	public void loadAfreshClick(View view) {
		loadWebView();
	}

	private void loadWebView() {
		// The delete button is shown only together with a loaded page, and hidden with it when
		// offline.
		if (isNetAvailable()) {
			deleteBtn.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(MyURL.APT_DEVICE_DETAILS
					+ getIntent().getStringExtra("id"));
		} else {
			deleteBtn.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.equipment_partculars_finish:
			finish();
			break;
		case R.id.equipment_partculars_delete:
			CustomDialog.Builder builder = DialogUtils.showDeleteDialog(this,
					getString(R.string.delete_device),
					getString(R.string.delete_not_cancel), "取消");
			// The negative button carries the delete action, while the dialog utility supplies the
			// cancel label.
			builder.setNegativeButton("删除",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteDevice();
							dialog.dismiss();
						}
					}).create().show();
			break;
		default:
			break;
		}
	}

	private void deleteDevice() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// Form parameters for the POST are built on the worker thread, so the session and
				// id are read when the delete runs.
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("session_id", SPFUtils
						.getSessId()));
				list.add(new BasicNameValuePair("str",
						getIntent().getStringExtra("id")));
				try {
					String string = null;
					if (Help.enterprise.equals(SPFUtils.getUserNature())) {
						string = HttpUtils.getStringHttpClientPost(
								MyURL.ENTERPRISE_APT_DEVICE_DELETE, list);
					} else {
						string = HttpUtils.getStringHttpClientPost(
								MyURL.PERSONAL_APT_DEVICE_DELETE, list);
					}
					JSONObject json = new JSONObject(string);
					// handler is set to null in onDestroy, so a reply arriving after the screen
					// closes sends nothing instead of throwing. Here a false status maps to 1092,
					// the failure code, while in the personal/enterprise detail screen 1092 means
					// success.
					if (json.optBoolean("status") && handler != null) {
						handler.sendEmptyMessage(819);
					} else if (handler != null) {
						handler.sendEmptyMessage(1092);
					}
				} catch (Exception e) {
					// Network or JSON errors are only printed, and the user sees no toast.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * For 819 it shows a success toast, returns result 4874 to the caller and closes. For 1092 it
	 * only shows a failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 819) {
				T.showShort(EquipmentParticularsActivity.this,
						getString(R.string.delete_successful));
				setResult(4874);
				finish();
			} else if (msg.what == 1092) {
				T.showShort(EquipmentParticularsActivity.this,
						getString(R.string.delete_failure));
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker's null checks rely on handler being cleared here. The remaining lines drop
		// the view references and load an empty layout before asking for a garbage collection.
		handler = null;
		backBtn = null;
		deleteBtn = null;
		webView = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
