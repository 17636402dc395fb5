/*
 * Collects a request's content, company name, contact person and phone, checks them, then posts
 * them from a worker thread to one of four endpoints. The endpoint depends on the title text
 * passed in the intent, the "flag" extra and the stored user nature, and the "id" extra is sent
 * under a parameter name that matches that endpoint. The JSON reply becomes a message for the
 * main-thread handler. The handler then shows a toast and closes, opens a details screen for
 * result, or sends the user to login when the session is invalid.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ApplyIntellPropertyActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private EditText contentEdit, nameEdit, peopleEdit, telphoneEdit;
	private ImageButton backBtn;
	private Button commitBtn;
	private String eId;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the layout when the keyboard opens and keeps the keyboard hidden on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		context = this;
		setContentView(R.layout.activity_apply_intell_property);
		backBtn = (ImageButton) findViewById(R.id.apply_intell_property_back_btn);
		commitBtn = (Button) findViewById(R.id.apply_intell_property_commit_btn);
		contentEdit = (EditText) findViewById(R.id.apply_intell_property_edit_content);
		nameEdit = (EditText) findViewById(R.id.apply_intell_property_edit_name);
		peopleEdit = (EditText) findViewById(R.id.apply_intell_property_edit_contacts);
		telphoneEdit = (EditText) findViewById(R.id.apply_intell_property_edit_phone);
		titleText = (TextView) findViewById(R.id.apply_intell_property_edit_title);

		backBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);

		// Both extras come from the caller; the title text later picks the request branch in
		// commit() and the success action in the handler, so it has to equal one of the two string
		// resources compared there.
		eId = getIntent().getStringExtra("id");
		titleText.setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eId = null;
		context = null;
		// The handler is nulled here, which is why the worker thread checks it before sending
		// success or failure.
		handler = null;
		backBtn = null;
		commitBtn = null;
		contentEdit = null;
		nameEdit = null;
		peopleEdit = null;
		telphoneEdit = null;
		titleText = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_intell_property_back_btn:
			this.finish();
			break;
		case R.id.apply_intell_property_commit_btn:
			// Checks run in field order and stop at the first empty field, so one tap shows at
			// most one toast; the phone is format-checked, trimmed, only once it is non-empty.
			if (TextUtils.isEmpty(contentEdit.getText().toString())) {
				T.showShort(context, getString(R.string.please_input_details_content));
			} else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
				T.showShort(context, getString(R.string.please_input_enterprise_name));
			} else if (TextUtils.isEmpty(peopleEdit.getText().toString())) {
				T.showShort(context, getString(R.string.please_input_the_contact));
			} else if (TextUtils.isEmpty(telphoneEdit.getText().toString())) {
				T.showShort(context, getString(R.string.please_input_contact));
			} else if (!Tools.isMobileNO(telphoneEdit.getText().toString().trim())) {
				T.showShort(context, getString(R.string.phone_number_format));
			} else {
				commit();
			}
			break;
		}
	}

	/**
	 * Runs the blocking HTTP post on a new thread for each call and reports back only through
	 * handler messages, which are handled on the main thread.
	 */
	private void commit() {
		Thread thread = new Thread() {
			public void run() {
				super.run();
				String content = null;
				List<NameValuePair> nvps = new ArrayList<>();
				// Session id from preferences plus the trimmed field values are the parameters
				// shared by all four endpoints.
				nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
				nvps.add(new BasicNameValuePair("content", contentEdit.getText().toString().trim()));
				nvps.add(new BasicNameValuePair("companyName", nameEdit.getText().toString().trim()));
				nvps.add(new BasicNameValuePair("contactor", peopleEdit.getText().toString().trim()));
				nvps.add(new BasicNameValuePair("telphone", telphoneEdit.getText().toString().trim()));
				try {
					// With the trust title, a "flag" extra of 1 sends the id as enterpriseId to
					// KNOWLEDGE_REGISTER; any other flag, including a missing one read as -1,
					// sends it as plantformId to ENTERPRISE_PLANTFORM_REGISTER.
					if (getString(R.string.apply_intell_property_trust).equals(titleText.getText().toString())) {
						if (getIntent().getIntExtra("flag", -1) == 1) {
							nvps.add(new BasicNameValuePair("enterpriseId", eId));
							content = HttpUtils.getStringHttpClientPost(MyURL.KNOWLEDGE_REGISTER, nvps);
							System.out.println(content + "--1111机构----申请知识产权托管----content");
						} else {
							nvps.add(new BasicNameValuePair("plantformId", eId));
							content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_PLANTFORM_REGISTER, nvps);
							System.out.println(content + "--2222中小企业----申请知识产权托管----content");
						}
					} else if (getString(R.string.consulting).equals(titleText.getText().toString())) {
						// With the consulting title the id goes as professionalId, and the
						// endpoint follows whether the stored user nature equals Help.enterprise.
						nvps.add(new BasicNameValuePair("professionalId", eId));
						if (Help.enterprise.equals(SPFUtils.getUserNature())) {
							content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_REGISTER, nvps);
							System.out.println(content + "------专家咨询--企业用户--content");
						} else {
							content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_REGISTER, nvps);
							System.out.println(content + "------专家咨询--个人用户--content");
						}
					}
					JSONObject js = new JSONObject(content);
					// A session-invalid msg is checked before status, so such a reply always goes
					// to the logout case 819.
					if (js.optString("msg").equals(getString(R.string.session_invalid))) {
						handler.sendEmptyMessage(819);
					} else {
						if (js.optString("status").equals("true") && handler != null) {
							Message msg = new Message();
							msg.what = 273;
							// Only the consulting path carries an id: profession_id is read with
							// optInt (0 when absent) and boxed into obj, which case 273 casts back
							// to Integer.
							if (getString(R.string.consulting).equals(titleText.getText().toString())) {
								msg.obj = js.optInt("profession_id");
							}
							handler.sendMessage(msg);
						} else {
							if (handler != null) {
								handler.sendEmptyMessage(546);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there: 273 is success, 546 failure, 819 an
	 * expired session.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				// On success the trust path toasts and closes; the consulting path opens the
				// details screen with flag 204 and the returned id under request 2359.
				if (getString(R.string.apply_intell_property_trust).equals(titleText.getText().toString())) {
					T.showShort(context, getString(R.string.apply_succeed));
					ApplyIntellPropertyActivity.this.finish();
				} else {
					startActivityForResult(new Intent(context, AnnouncementDetailsActivity.class)
							.putExtra("title", getString(R.string.submit_succeed)).putExtra("flag", 204)
							.putExtra("id", (Integer) msg.obj), 2359);
				}
				break;
			case 546:
				T.showShort(context, getString(R.string.apply_failure));
				break;
			case 819:
				// Login state is cleared before opening the login screen; this screen stays
				// underneath it.
				SPFUtils.setLoginState(false);
				T.showLong(context, getString(R.string.user_info_failure));
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any return from the details screen, whatever its resultCode, closes this screen too.
		case 2359:
			ApplyIntellPropertyActivity.this.finish();
			break;
		}
	}
}
