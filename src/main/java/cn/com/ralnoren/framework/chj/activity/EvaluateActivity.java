/*
 * Collects a rating form (name, company, phone, reason, star rating and a yes/no service choice)
 * and posts it to one of two rating endpoints. evaluateClick validates the fields in order and
 * only then calls commit. commit builds the form parameters on a background thread, sends the POST
 * and passes the parsed outcome to the main thread as handler message codes. The handler turns
 * those codes into toasts, a result code for the caller, or a return to the login screen when the
 * server reports the session invalid. The intent extras "flag" and "id" pick the target and
 * identify what is rated.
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
import android.widget.RatingBar;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 评价页面
 * 
 */
public class EvaluateActivity extends BaseActivity {

	private EditText nameEdit;
	private EditText firmEdit;
	private EditText telephoneEdit;
	private EditText reasonEdit;
	private RatingBar ratingBar;
	private RadioButton yesRadioBtn;
	/**
	 * Holds this activity for toasts and is cleared in onDestroy.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		context = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		yesRadioBtn = (RadioButton) findViewById(R.id.evaluate_radiobutton_yes);
		nameEdit = (EditText) findViewById(R.id.evaluate_name_edit);
		firmEdit = (EditText) findViewById(R.id.evaluate_firmname_edit);
		telephoneEdit = (EditText) findViewById(R.id.evaluate_telephone_edit);
		reasonEdit = (EditText) findViewById(R.id.evaluate_reason);
		ratingBar = (RatingBar) findViewById(R.id.evaluate_rating_bar);
		// Defaults the service choice to yes, so isService is sent as "true" unless the user
		// changes it.
		yesRadioBtn.setChecked(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		yesRadioBtn = null;
		context = null;
		System.gc();
	}

	public void evaluateClick(View v) {
		switch (v.getId()) {
		case R.id.evaluate_back_btn:
			finish();
			break;
		case R.id.evaluate_commit_btn:
			// Checks run in this order and stop at the first failure, so an empty name is reported
			// before a bad phone number. The phone format check runs only once all four fields are
			// non-empty.
			if (isEmpty(nameEdit)) {
				T.showShort(context, getString(R.string.please_input_name));
				return;
			}
			if (isEmpty(firmEdit)) {
				T.showShort(context,
						getString(R.string.please_input_company_name));
				return;
			}
			if (isEmpty(telephoneEdit)) {
				T.showShort(context, getString(R.string.please_input_telephone));
				return;
			}
			if (isEmpty(reasonEdit)) {
				T.showShort(context,
						getString(R.string.please_input_score_reasons));
				return;
			}
			if (!Tools.isMobileNO(telephoneEdit.getText().toString().trim())) {
				T.showShort(context, getString(R.string.phone_number_format));
				return;
			}
			commit();
			break;
		}
	}

	private boolean isEmpty(EditText edit) {
		// Trims first, so input made only of spaces counts as empty.
		return TextUtils.isEmpty(edit.getText().toString().trim());
	}

	private void commit() {
		Thread thread = new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils
						.getSessId()));
				// A flag of 1 sends agencyId. Any other value, including the default -1 when the
				// extra is absent, sends plantformId with the same id. The same test below picks
				// the matching endpoint, so the two tests must stay in step.
				if (getIntent().getIntExtra("flag", -1) == 1) {
					nvps.add(new BasicNameValuePair("agencyId", getIntent()
							.getStringExtra("id")));
				} else {
					nvps.add(new BasicNameValuePair("plantformId",
							getIntent().getStringExtra("id")));
				}
				nvps.add(new BasicNameValuePair("name", nameEdit.getText()
						.toString().trim()));
				nvps.add(new BasicNameValuePair("companyName", firmEdit
						.getText().toString().trim()));
				nvps.add(new BasicNameValuePair("telPhone", telephoneEdit
						.getText().toString().trim()));
				// Sends the bar's integer progress, not its float rating.
				nvps.add(new BasicNameValuePair("score", String
						.valueOf(ratingBar.getProgress())));
				// String.valueOf on a boolean gives "true" or "false".
				nvps.add(new BasicNameValuePair("isService", String
						.valueOf(yesRadioBtn.isChecked())));
				nvps.add(new BasicNameValuePair("content", reasonEdit.getText()
						.toString().trim()));
				String content;
				try {
					if (getIntent().getIntExtra("flag", -1) == 1) {
						content = HttpUtils.getStringHttpClientPost(
								MyURL.ENTERPRISE_RATED, nvps);
					} else {
						content = HttpUtils.getStringHttpClientPost(
								MyURL.ENTERPRISE_PLANTFORM_RATED, nvps);
					}
					JSONObject js = new JSONObject(content);
					// The session check comes before the status check, so an invalid-session reply
					// leads to login whatever its status field says.
					if (getString(R.string.session_invalid).equals(
							js.optString("msg"))) {
						handler.sendEmptyMessage(0x0333);
					} else if ("true".equals(js.optString("status"))) {
						handler.sendEmptyMessage(0x0111);
					} else {
						Message msg = new Message();
						msg.obj = js.optString("msg");
						msg.what = 0x0222;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and start
	 * activities. The codes 0x0111, 0x0222 and 0x0333 must match those sent in commit.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x0111:
				T.showShort(EvaluateActivity.this,
						getString(R.string.evaluate_successful));
				// 6548 is the result code the calling screen receives on success, just before this
				// page closes.
				setResult(6548);
				finish();
				break;
			case 0x0222:
				// Shows the fixed failure string; the server text placed in msg.obj is not
				// displayed.
				T.showShort(EvaluateActivity.this,
						getString(R.string.evaluate_failure));
				break;
			case 0x0333:
				SPFUtils.setLoginState(false);
				T.showLong(EvaluateActivity.this,getString(R.string.user_info_failure));
				// This page stays open beneath the login screen.
				startActivity(new Intent(EvaluateActivity.this,LoginActivity.class));
				break;
			}
			
		};
	};
}
