/*
 * Collects a financial-service application (details, enterprise name, contact person and contact
 * number) and posts it on a worker thread. The endpoint is chosen from the title text, which is
 * built from "申请" plus the "name" extra; the special-loan case also sends the "id" extra. The
 * worker reports back through handler with one of three message codes. Success opens a result page
 * for request 261, and any return from that request closes this form. An expired session clears
 * the login state and opens the login screen.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.UpAndLower;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*** 申请金融专区 */
public class FinancialApplyForActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private ImageButton image_finish;// 返回
	private TextView title, submit;// 领域名称 提交
	private EditText particulars_content, contact, contact_information,
			enterprise_name;// 详情内容 , 联系人 , 联系方式 , 企业名称
	/**
	 * Trimmed copies of the inputs taken on each submit tap and used only for validation; commit
	 * reads the edit fields again.
	 */
	private String particularsContent, enterpriseName, str_contact,
			contactInformation;// 详情内容 , 企业名称 ,
								// 联系人 , 联系方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_apply_for);
		intview();
	}

	/**
	 * 初始布局
	 * */
	private void intview() {
		context = this;
		// 初始化控件
		contact_information = (EditText) findViewById(R.id.financial_apply_for_contact_information);
		contact = (EditText) findViewById(R.id.financial_apply_for_contact);
		enterprise_name = (EditText) findViewById(R.id.financial_apply_for_enterprise_name);
		particulars_content = (EditText) findViewById(R.id.particulars_content);
		submit = (TextView) this.findViewById(R.id.financial_apply_for_submit);
		submit.setOnClickListener(this);
		image_finish = (ImageButton) findViewById(R.id.financial_apply_finish);
		image_finish.setOnClickListener(this);
		title = (TextView) findViewById(R.id.financial_apply_for_title);
		// commit picks its endpoint by comparing against this exact text, so the "name" extra must
		// produce one of the three titles it tests.
		title.setText("申请" + getIntent().getStringExtra("name"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.financial_apply_finish:
			finish();
			break;
		case R.id.financial_apply_for_submit:
			particularsContent = particulars_content.getText().toString()
					.trim();
			enterpriseName = enterprise_name.getText().toString().trim();
			str_contact = contact.getText().toString().trim();
			contactInformation = contact_information.getText().toString()
					.trim();// 联系方式
			// Empty fields are reported one at a time in form order: with details filled but
			// enterprise name empty, only the enterprise-name prompt shows.
			if (particularsContent.length() == 0 || enterpriseName.length() == 0
					|| str_contact.length() == 0
					|| contactInformation.length() == 0) {
				if (particularsContent.length() == 0) {
					T.showShort(context,
							getString(R.string.please_input_details_content));
				} else if (enterpriseName.length() == 0) {
					T.showShort(context,
							getString(R.string.please_input_enterprise_name));
				} else if (str_contact.length() == 0) {
					T.showShort(context,
							getString(R.string.please_input_the_contact));
				} else if (contactInformation.length() == 0) {
					T.showShort(context,
							getString(R.string.please_input_contact));
				}
			} else {
				// String.matches requires the whole contact number to match UpAndLower.regex
				// before anything is sent.
				if (!contactInformation.matches(UpAndLower.regex)) {
					T.showShort(context,
							getString(R.string.phone_number_format));
				} else {
					commit();
				}
			}
		}
	}

	/** 提交数据 **/
	private void commit() {
		// The HTTP post runs off the main thread, and the UI is only touched through handler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// If the title matches none of the three branches, content stays null, the
				// JSONObject constructor throws, and the catch sends no message.
				String content = null;
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils
						.getSessId()));
				nvps.add(new BasicNameValuePair("content", particulars_content
						.getText().toString().trim()));
				nvps.add(new BasicNameValuePair("enterpriseName",
						enterprise_name.getText().toString().trim()));
				nvps.add(new BasicNameValuePair("contactor", contact.getText()
						.toString().trim()));
				nvps.add(new BasicNameValuePair("telPhone", contact_information
						.getText().toString().trim()));
				try {
					if (title.getText().toString().equals("申请小额贷款")) {// 普通
						content = HttpUtils.getStringHttpClientPost(
								MyURL.LOANS_REGISTER, nvps);
					} else if (title.getText().toString().equals("申请科技履约贷")) {// 科技
						content = HttpUtils.getStringHttpClientPost(
								MyURL.TECH_LOANS_REGISTER, nvps);
					} else if (title.getText().toString().equals("申请特色信贷")) {// 特色贷款
						// Only the special-loan request carries the loan id, added just before
						// that post.
						nvps.add(new BasicNameValuePair("specilLoansId",
								getIntent().getStringExtra("id")));
						content = HttpUtils.getStringHttpClientPost(
								MyURL.JOIN_SPECIL_LOANS, nvps);
					}
					JSONObject js = new JSONObject(content);
					// The session check comes before the status check, so an expired-session reply
					// is handled as such whatever status holds.
					if (js.optString("msg").equals(
							getString(R.string.session_invalid))) {//session过期
						// handler is nulled in onDestroy, so a reply that arrives after the form
						// has closed sends nothing.
						if (handler != null) {
							handler.sendEmptyMessage(819);
						}
					} else if (js.optBoolean("status")) {// 提交成功
						if (handler != null) {
							handler.sendEmptyMessage(273);
						}
					} else {// 提交失败
						if (handler != null) {
							handler.sendEmptyMessage(546);
						}
					}
				} catch (Exception e) {
					// Network and parse failures are only logged, and the user sees no toast.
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
			case 273:// 提交成功
				// Started for result with request code 261 so that onActivityResult closes this
				// form when the user returns.
				startActivityForResult(
						new Intent(context,
								AnnouncementDetailsActivity.class).putExtra(
								"title", getString(R.string.submit_succeed))
								.putExtra("titleStr",
										title.getText().toString())
								.putExtra("flag", 302)
								// 传一个标识，表示申请成功后的跳转
								.putExtra("id",
										getIntent().getStringExtra("id")),
						261);
				break;
			case 546:// 提交失败
				T.showShort(context, getString(R.string.submit_failure));
				break;
			case 819:// session过期
				SPFUtils.setLoginState(false);
				T.showLong(context,
						getString(R.string.user_info_failure));
				// This form stays open beneath the login screen.
				startActivity(new Intent(context,  LoginActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so leaving the result page in any way closes the form.
		if (requestCode == 261) {
			finish();// 返回后关闭当前界面
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling handler is what the worker thread's null checks rely on to skip late replies.
		handler = null;
		context = null;
		image_finish = null;
		title = null;
		submit = null;
		particulars_content = null;
		particularsContent = null;
		enterprise_name = null;
		enterpriseName = null;
		contact = null;
		str_contact = null;
		contact_information = null;
		contactInformation = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
