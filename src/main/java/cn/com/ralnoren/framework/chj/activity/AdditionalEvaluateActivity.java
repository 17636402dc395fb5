/*
 * Collects a satisfied or not-satisfied choice and a reason, then posts them on a worker thread to
 * one of two rating endpoints, chosen by the intent's "flag" extra. The outcome returns to the
 * main thread as a handler message: 273 means success, 546 means failure and 819 means an invalid
 * session.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 附加评价页面
 * 
 * 
 */
public class AdditionalEvaluateActivity extends BaseActivity {

	private Context context;
	// 控件
	private RadioButton yesRadioBtn;// 满意
	private EditText reasonEdit;// 附加评价理由

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_evaluate);
		context = this;
		// The keyboard starts hidden, and the window resizes around it when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		yesRadioBtn = (RadioButton) findViewById(R.id.additional_evaluate_radiobutton_yes);
		reasonEdit = (EditText) findViewById(R.id.additional_evaluate_reason_edit);
		yesRadioBtn.setChecked(true);// 默认为满意
	}

	public void additionalEvaluateClick(View v) {
		switch (v.getId()) {
		case R.id.additional_evaluate_back_btn:// 返回键监听
			finish();
			break;
		case R.id.apply_additional_commit_btn:// 确定键监听
			// Only a reason that is non-empty after trimming is submitted; otherwise a toast asks
			// for one.
			if (!TextUtils.isEmpty(reasonEdit.getText().toString().trim())) {
				commit();
			} else {
				T.showShort(context, getString(R.string.please_input_score_reasons));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交评价
	 */
	private void commit() {
		Thread thread = new Thread() {

			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils
						.getSessId()));
				nvps.add(new BasicNameValuePair("parentId", getIntent()
						.getStringExtra("id")));
				// flag 2 sends the enterprise id as plantformId to the platform endpoint; any
				// other flag sends it as agencyId to the other endpoint.
				if (getIntent().getIntExtra("flag", -1) == 2) {
					nvps.add(new BasicNameValuePair("plantformId", getIntent()
							.getStringExtra("enterprise_id")));
				} else {
					nvps.add(new BasicNameValuePair("agencyId", getIntent()
							.getStringExtra("enterprise_id")));
				}
				// isService is sent as "true" or "false" from the radio button, which is checked
				// by default.
				nvps.add(new BasicNameValuePair("isService", String
						.valueOf(yesRadioBtn.isChecked())));
				nvps.add(new BasicNameValuePair("content", reasonEdit.getText()
						.toString().trim()));
				try {
					String content;
					if (getIntent().getIntExtra("flag", -1) == 2) {
						content = HttpUtils
								.getStringHttpClientPost(
										MyURL.ENTERPRISE_PLANTFORM_BOLT_RATED,
										nvps);
					} else {
						content = HttpUtils.getStringHttpClientPost(
								MyURL.ENTERPRISE_RATED_BOLT, nvps);
					}
					JSONObject js = new JSONObject(content);
					// The session check comes first, so an invalid-session reply is never treated
					// as a plain failure; status is compared as text, so a boolean or string true
					// both count.
					if (getString(R.string.session_invalid).equals(js.optString("msg"))) {
						handler.sendEmptyMessage(819);
					} else {
						if ("true".equals(js.optString("status"))) {
							handler.sendEmptyMessage(273);
						} else {
							handler.sendEmptyMessage(546);
						}
					}
				} catch (ClientProtocolException e) {
					// On a network or parse error no message is sent, so the screen shows no
					// feedback.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * The handler is created with the activity on the main thread, so messages from the worker run
	 * there and may show toasts and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				T.showShort(context,
						getString(R.string.evaluate_successful));
				// Result code 6548 tells the caller that the evaluation was saved.
				setResult(6548);
				finish();
				break;
			case 546:
				T.showShort(context, getString(R.string.evaluate_failure));
				break;
			case 819:
				SPFUtils.setLoginState(false);
				T.showLong(context, getString(R.string.user_info_failure));
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				break;
			}
		}
	};
}
