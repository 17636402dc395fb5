/*
 * Collects company, contact, email and phone for an application to a course or to workstations,
 * and submits it to the server. The "title" extra decides the mode: the station title shows the
 * chosen station names and sends workPlaceIds, and any other title sends a lessonId. onClick
 * validates the form, commit posts it on a worker thread, and the handler turns the reply into a
 * success screen, a failure toast or a return to login. When the success screen, started with
 * request 2359, closes, onActivityResult finishes this form too.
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

public class ApplyCourseActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private EditText nameEdit;// 公司名称
	private EditText peopleEdit;// 联系人名称
	private EditText emailEdit;// 邮件地址
	private EditText telphoneEdit;// 电话号码
	private ImageButton backBtn;
	private Button commitBtn;
	private TextView titleText;// 标题
	private TextView numberText;// 工位号提示文本
	private String eId;// 业务id
	/**
	 * These message codes belong to this handler alone. 273 carries the new record id in obj, 546
	 * means failure and 819 means an expired session.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 273: // 成功
				// Sets the success flag for AnnouncementDetailsActivity: a station request with
				// extra flag 1 gets 102, any other station request gets 108, and a course gets
				// 101. Each is started for result 2359 so onActivityResult can close this form.
				if (titleText.getText().toString().equals(getString(R.string.apply_station))) {
					if (getIntent().getIntExtra("flag", 0) == 1) { // 工位传统
						startActivityForResult(new Intent(context, AnnouncementDetailsActivity.class)
								.putExtra("title", getString(R.string.apply_succeed)).putExtra("flag", 102)
								.putExtra("id", (Integer) msg.obj), 2359);
					} else { // 工位阿里云
						startActivityForResult(new Intent(context, AnnouncementDetailsActivity.class)
								.putExtra("title", getString(R.string.apply_succeed)).putExtra("flag", 108)
								.putExtra("id", (Integer) msg.obj), 2359);
					}
				} else {
					startActivityForResult(new Intent(context, AnnouncementDetailsActivity.class)
							.putExtra("title", getString(R.string.submit_succeed)).putExtra("flag", 101)
							.putExtra("id", (Integer) msg.obj), 2359);
				}
				break;
			case 546: // 失败
				T.showShort(context, getString(R.string.submit_failure));
				break;
			case 819: // session失效
				// Clears the login state, then opens LoginActivity without finishing, so this form
				// stays in the back stack.
				SPFUtils.setLoginState(false);
				T.showLong(context, getString(R.string.user_info_failure));
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_apply_course);
		this.context = this;
		titleText = (TextView) findViewById(R.id.apply_course_edit_title);
		numberText = (TextView) findViewById(R.id.apply_course_select_number_text);
		backBtn = (ImageButton) findViewById(R.id.apply_course_back_btn);
		commitBtn = (Button) findViewById(R.id.apply_course_commit_btn);
		emailEdit = (EditText) findViewById(R.id.apply_course_edit_email);
		nameEdit = (EditText) findViewById(R.id.apply_course_edit_name);
		peopleEdit = (EditText) findViewById(R.id.apply_course_edit_contacts);
		telphoneEdit = (EditText) findViewById(R.id.apply_course_edit_phone);
		backBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		titleText.setText(getIntent().getStringExtra("title"));
		// A course uses eId as it arrives; for stations it is trimmed below.
		eId = getIntent().getStringExtra("id");
		if (titleText.getText().toString().equals(getString(R.string.apply_station))) {
			numberText.setVisibility(View.VISIBLE);
			// Drops the last character of the id and name lists. For example "12,13," becomes
			// "12,13", and "A1,A2," becomes "A1,A2", which is shown as "A1、A2".
			eId = eId.substring(0, eId.length() - 1);
			String name = getIntent().getStringExtra("name");
			name = name.substring(0, name.length() - 1);
			numberText.setText("当前选择工位号：" + name.replace(",", "、"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		eId = null;
		// commit's worker thread checks handler for null before each send, so after this line it
		// sends no message.
		handler = null;
		backBtn = null;
		titleText = null;
		numberText = null;
		commitBtn = null;
		emailEdit = null;
		nameEdit = null;
		peopleEdit = null;
		telphoneEdit = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_course_back_btn: // 返回
			finish();
			break;
		case R.id.apply_course_commit_btn: // 提交
			// Checks run in this order and stop at the first failure with its toast: empty name,
			// empty contact, empty phone, phone format, empty email, email format. Only a fully
			// valid form reaches commit.
			if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
				T.showShort(context, getString(R.string.please_input_enterprise_name));
			} else if (TextUtils.isEmpty(peopleEdit.getText().toString().trim())) {
				T.showShort(context, getString(R.string.please_input_the_contact));
			} else if (TextUtils.isEmpty(telphoneEdit.getText().toString().trim())) {
				T.showShort(context, getString(R.string.please_input_contact));
			} else if (!Tools.isMobileNO(telphoneEdit.getText().toString().trim())) {
				T.showShort(context, getString(R.string.phone_number_format));
			} else if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
				T.showShort(context, getString(R.string.please_input_email));
			} else if (!Tools.isEmail(emailEdit.getText().toString().trim())) {
				T.showShort(context, getString(R.string.email_format_incorrectness));
			} else { // 提交
				commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a new thread on each call, so every tap that passes validation sends another request.
	 */
	private void commit() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId())); // sessionId
				nvps.add(new BasicNameValuePair("enterpriseName", nameEdit.getText().toString().trim())); // 公司名
				nvps.add(new BasicNameValuePair("contactor", peopleEdit.getText().toString().trim())); // 联系人
				nvps.add(new BasicNameValuePair("mail", emailEdit.getText().toString().trim())); // 邮箱
				nvps.add(new BasicNameValuePair("telPhone", telphoneEdit.getText().toString().trim())); // 电话
				try {
					String content;
					// The endpoint depends on three choices: station or course by title,
					// enterprise or personal by SPFUtils.getUserNature, and for stations flag 1 or
					// any other flag. That gives six URLs.
					if (titleText.getText().toString().equals(getString(R.string.apply_station))) { // 工位
						nvps.add(new BasicNameValuePair("workPlaceIds", eId));
						if (Help.enterprise.equals(SPFUtils.getUserNature())) { // 企业
							if (getIntent().getIntExtra("flag", 0) == 1) {
								content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_WORK_PLACE_RQG, nvps);
							} else {
								content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_ALI_WORK_PLACE_RQG, nvps);
							}
							System.out.println(content + "----企业工位----" + getIntent().getIntExtra("flag", 0));
						} else { // 个人
							if (getIntent().getIntExtra("flag", 0) == 1) {
								content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_WORK_PLACE_RQG, nvps);
							} else {
								content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_ALI_WORK_PLACE_RQG, nvps);
							}
							System.out.println(content + "----个人工位" + getIntent().getIntExtra("flag", 0));
						}
					} else {
						nvps.add(new BasicNameValuePair("lessonId", eId)); // 课程id
						if (Help.enterprise.equals(SPFUtils.getUserNature())) { // 企业
							content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_JOIN_LESSON, nvps);
						} else { // 个人
							content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_JOIN_LESSON, nvps);
						}
					}
					JSONObject js = new JSONObject(content);
					// The session message is checked before status, so an expired session sends
					// 819 whatever status says. A missing "msg" gives an empty string and falls
					// through to the status check.
					if (js.optString("msg").equals(getString(R.string.session_invalid)) && handler != null) { // sessionId失效
						handler.sendEmptyMessage(819);
					} else if (js.optBoolean("status") && handler != null) {
						Message msg = new Message();
						msg.what = 273;
						// optInt yields 0 when the key is missing, and that 0 still goes on to the
						// success screen as the id.
						if (titleText.getText().toString().equals(getString(R.string.apply_station))) { // 工位
							msg.obj = js.optInt("id");
						} else {
							msg.obj = js.optInt("join_lesson_id"); // 课程
						}
						handler.sendMessage(msg);
					} else if (handler != null) {
						handler.sendEmptyMessage(546);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes on request 2359 whatever the result code, so backing out of the success screen
		// also leaves this form.
		if (requestCode == 2359) { // 成功
			finish();
		}
	}
}
