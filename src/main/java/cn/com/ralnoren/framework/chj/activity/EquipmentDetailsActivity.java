/*
 * Shows a personal or enterprise device's detail page in a WebView and lets the user either delete
 * the device or apply to join its research. The "flag" extra picks the mode: with 2 the delete
 * button shows and the apply button hides. Deletion is confirmed by a dialog and sent on a worker
 * thread to the endpoint matching the stored user nature. The result comes back through handler,
 * which on success sets result 5486 and closes the screen.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.view.CustomDialog;

import org.json.JSONObject;

/**
 * 个人/企业 设备详情
 */
public class EquipmentDetailsActivity extends BaseActivity {
	private WebView webView;

	private ImageButton clearBtn;
	private LinearLayout failureLayout;

	private Context context;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_details);
		context = this;

		webView = (WebView) findViewById(R.id.equipment_details_webview);
		// clearBtn is bound only in this mode, so it stays null otherwise, and every later use
		// checks for that.
		if (this.getIntent().getIntExtra("flag", -1) == 2) {
			clearBtn = (ImageButton) findViewById(R.id.equipment_details_clear_btn);
			clearBtn.setVisibility(View.VISIBLE);

			Button btn = (Button) findViewById(R.id.equipment_details_apply_btn);
			btn.setVisibility(View.GONE);
		}
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);

		webView.getSettings().setJavaScriptEnabled(true);
		loadWebView();
	}

	public void loadAfreshClick(View view) {
		loadWebView();
	}

	private void loadWebView() {
		// Online, the page and the delete button show and the failure panel hides. Offline it is
		// the reverse, so delete is not offered without a page.
		if (isNetAvailable()) {
			if (clearBtn != null) {
				clearBtn.setVisibility(View.VISIBLE);
			}
			failureLayout.setVisibility(View.GONE);
			webView.loadUrl(MyURL.DEVICE_DETAILS
					+ getIntent().getStringExtra("id"));
		} else {
			if (clearBtn != null) {
				clearBtn.setVisibility(View.GONE);
			}
			failureLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 响应页面点击事件
	 * 
	 * @param view
	 */
	public void equipmentDetailsClick(View view) {
		switch (view.getId()) {
		case R.id.equipment_details_back_btn:
			finish();
			break;
		case R.id.equipment_details_clear_btn:
			// The dialog's negative button carries the delete action, while the dialog utility
			// supplies the cancel label.
			CustomDialog.Builder builder = DialogUtils.showDeleteDialog(
					context, getString(R.string.delete_device),
					getString(R.string.delete_not_cancel), "取消");
			builder.setNegativeButton("删除",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteDevice();
							dialog.dismiss();
						}
					}).create().show();
			break;
		case R.id.equipment_details_apply_btn:
			Intent it;
			// Signed-out users go to login instead of the application form. The device id is
			// forwarded only on the application path.
			if (SPFUtils.getLoginState()) {
				it = new Intent(context, ApplyJoinResearchActivity.class)
						.putExtra("id", getIntent().getStringExtra("id"));
			} else {
				it = new Intent(context, LoginActivity.class);
			}
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除设备 
	 */
	private void deleteDevice() {
		Thread thread = new Thread() {
			public void run() {
				super.run();
				String content;
				try {
					// The stored user nature picks the enterprise or personal delete URL. Both
					// URLs are built from the device id and the session id.
					if(Help.enterprise.equals(SPFUtils.getUserNature())){
						content = HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_DEVICE_DELETE(
								getIntent().getStringExtra("id"), SPFUtils.getSessId()));
					}else{
						content = HttpUtils.getStringHttpClientGet(MyURL.PERSONAL_DEVICE_DELETE(
								getIntent().getStringExtra("id"), SPFUtils.getSessId()));
					}
					JSONObject json = new JSONObject(content);
					// A false status sends 1365. An exception from the network call or an
					// unparsable reply is only printed, so no toast appears.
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

	/**
	 * Handles the worker's outcome on the main thread. For 1092 it shows a success toast, returns
	 * result 5486 to the caller and closes. For 1365 it only shows a failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1092:
				T.showShort(context, getString(R.string.delete_successful));
				setResult(5486);
				finish();
				break;
			case 1365:
				T.showShort(context, getString(R.string.delete_failure));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Clears the references, including handler, and loads an empty layout before asking for a
		// garbage collection.
		super.onDestroy();
		context = null;
		failureLayout = null;
		handler = null;
		webView = null;
		clearBtn = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

}
