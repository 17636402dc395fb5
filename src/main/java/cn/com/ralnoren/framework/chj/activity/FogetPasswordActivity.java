/*
 * Resets a password through a two-step SMS check. Tapping send checks the phone format and asks
 * the personal or enterprise endpoint whether the number is registered. If it is, the screen
 * requests a code, which is stored together with the phone it was sent to. Tapping finish checks
 * the inputs and posts the new password only when the typed code and phone match that stored pair.
 * Network work runs on plain threads that report to the main thread through numeric handler
 * messages, and a 60 second countdown with the flag field blocks a new code request until it ends.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.UpAndLower;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 忘记密码页面
 * 
 */
public class FogetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton forget_finish;
	private RadioButton Radio_personage;
	private EditText forget_password;
	private EditText forget_agin_password;
	private TextView see_time;
	private RelativeLayout send_code;
	private EditText forget_phone;
	private EditText forget_code;
	private TextView accomplish;
	private MyCountDownTimer timer;
	/**
	 * True while a code may be requested; cleared when the countdown starts and set back in
	 * MyCountDownTimer.onFinish.
	 */
	private boolean flag = true;
	/**
	 * Code returned by the SMS endpoint; null until one arrives, so before that any typed code
	 * fails the match in onClick.
	 */
	private String random;
	// the phone the code was sent to: the code is good for that phone only
	private String randomPhone;
	private String phone;
	private String code;
	private String password;
	private String agin_password;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views even though every sender is a worker thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Message 273 comes from commit after a code was stored; it starts the countdown again
			// and confirms the SMS was sent.
			if (msg.what == 273) {
				flag = false;
				startTimer();
				send_code.setBackgroundResource(R.drawable.register_04);
				T.showShort(FogetPasswordActivity.this, "短信已发送，请注意查收");

			} else if (msg.what == 819) {
				// Messages 819 and 1092 come from Forget_password for a true or false status; only
				// success closes the page.
				T.showShort(FogetPasswordActivity.this, "修改成功");
				finish();
			} else if (msg.what == 1092) {
				T.showShort(FogetPasswordActivity.this, "修改失败");
			} else if (msg.what == 1365) {
				// Message 1365 means the registration check returned a false status.
				T.showLong(FogetPasswordActivity.this, "您的手机号未注册");
			} else if (msg.what == 1638) {
				// Message 1638 means the number is registered; this flag test blocks a second
				// request while a countdown runs, and commit then asks for the code.
				if (flag) {
					flag = false;
					startTimer();
					commit();
					send_code.setBackgroundResource(R.drawable.register_04);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foget_password);
		intview();
		// 60000 ms in 1000 ms steps gives a one minute wait between code requests, shown in whole
		// seconds by onTick.
		timer = new MyCountDownTimer(60000, 1000);
	}

	private void intview() {
		Radio_personage = (RadioButton) findViewById(R.id.forget_Radio_personage);
		Radio_personage.setChecked(true);
		forget_password = (EditText) findViewById(R.id.forget_password);
		forget_agin_password = (EditText) findViewById(R.id.forget_agin_password);
		see_time = (TextView) findViewById(R.id.forget_see_time);
		send_code = (RelativeLayout) findViewById(R.id.forget_send_code);
		send_code.setOnClickListener(this);
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		forget_code = (EditText) findViewById(R.id.forget_code);
		accomplish = (TextView) findViewById(R.id.forget_accomplish);
		accomplish.setOnClickListener(this);
		forget_finish = (ImageButton) findViewById(R.id.forget_finish);
		forget_finish.setOnClickListener(this);
		forget_password = (EditText) findViewById(R.id.forget_password);
		forget_agin_password = (EditText) findViewById(R.id.forget_agin_password);
	}

	/**
	 * 定时器暂停
	 */
	private void stopTimer() {
		timer.cancel();
	}

	/**
	 * 定时器开始
	 */
	private void startTimer() {
		this.timer.start();
	}

	/**
	 * 控件被点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_finish:
			finish();
			break;
		case R.id.forget_accomplish:
			phone = forget_phone.getText().toString();
			code = forget_code.getText().toString();
			password = forget_password.getText().toString();
			agin_password = forget_agin_password.getText().toString();
			// Only the first empty field is reported, checked in the order phone, code, password,
			// confirmation.
			if ((phone.length() == 0) || (code.length() == 0)
					|| (password.length() == 0)
					|| (agin_password.length() == 0)) {
				if (phone.length() == 0) {
					T.showShort(FogetPasswordActivity.this, "请输入手机号码");
				} else if (code.length() == 0) {
					T.showShort(FogetPasswordActivity.this, "请输入验证码");
				} else if (password.length() == 0) {
					T.showShort(FogetPasswordActivity.this, "请输入密码");
				} else if (agin_password.length() == 0) {
					T.showShort(FogetPasswordActivity.this, "请确认密码");
				}
			} else {
				if (password.equals(agin_password)) {
					// The code must match the last one received, and the phone must be the one it
					// was sent to, so changing the number after getting a code is rejected.
					if (code.equals(random) && phone.equals(randomPhone)) {
						// The radio button picks the personal or enterprise reset endpoint, and
						// isRegister is routed the same way.
						if (Radio_personage.isChecked()) {
							// 个人用户
							Forget_password(MyURL.PERSONAL_FORGET_POASSWORD);
						} else {
							// 企业用户
							Forget_password(MyURL.ENTERPRISE_FORGET_POASSWORD);
						}
					} else {
						T.showShort(FogetPasswordActivity.this, "验证码不正确");
					}
				} else {
					T.showShort(FogetPasswordActivity.this, "两次密码不一致");
				}
			}
			break;
		case R.id.forget_send_code:
			phone = forget_phone.getText().toString();
			if (forget_phone.getText().toString().length() != 0) {
				// While a countdown runs, the tap does nothing and shows no message.
				if (flag) {
					if (forget_phone.getText().toString().matches(UpAndLower.regex)) {
						if (Radio_personage.isChecked()) {
							// 个人用户
							isRegister(MyURL.PERSONAL_REGISTER_STATE);
						} else {
							// 企业用户
							isRegister(MyURL.ENTERPRISE_REGISTER_STATE);
						}
					}else{
						T.showShort(FogetPasswordActivity.this, "手机号码格式不正确");
					}
				}
			} else {
				T.showShort(FogetPasswordActivity.this, "请输入手机号码");
			}
			break;
		}
	}

	/**
	 * 判断手机号是否注册
	 */
	private void isRegister(final String url) {
		new Thread() {
			public void run() {
				try {
					String content = HttpUtils.getStringHttpClientGet(url
							+ "username="
							+ forget_phone.getText().toString().trim());
					JSONObject json = new JSONObject(content);
					boolean status = json.optBoolean("status");
					if (status) {
						handler.sendEmptyMessage(1638);
					} else {
						handler.sendEmptyMessage(1365);
					}
				} catch (Exception e) {
					// A network or JSON failure only prints the trace and sends no message, so the
					// screen stays as it was and send can be tapped again.
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 发送短信
	 */
	public void commit() {
		// The phone is read on the main thread before the worker starts and is reused as
		// randomPhone, so the stored pair always names the number the code went to.
		final String mobile = forget_phone.getText().toString().trim();
		new Thread() {
			public void run() {
				try {
					InputStream in = HttpUtils.getInputStreamClient(MyURL.CODE
							+ mobile);
					String str = HttpUtils.getString(in);
					JSONObject jsonObject = new JSONObject(str);
					System.out.println("============验证码-------" + jsonObject.optBoolean("status"));
					if (jsonObject.getBoolean("status")) {
						random = jsonObject.getString("random");
						randomPhone = mobile;
						handler.sendEmptyMessage(273);
					}

				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * 找回密码
	 */

	private void Forget_password(final String uri) {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// The phone and password are the values onClick read just before starting this
					// thread.
					nvps.add(new BasicNameValuePair("username", phone));
					nvps.add(new BasicNameValuePair("password", password));
					String str = HttpUtils.getStringHttpClientPost(uri, nvps);
					JSONObject json = new JSONObject(str);
					System.out.println(str + "--------修改密码");
					if (json.optBoolean("status")) {
						handler.sendEmptyMessage(819);
					} else {
						handler.sendEmptyMessage(1092);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: with 45500 ms left the label shows "45s".
			see_time.setText((millisUntilFinished / 1000) + "s");
		}

		@Override
		public void onFinish() {
			see_time.setText("重新发送");
			send_code.setBackgroundResource(R.drawable.register_03);
			// Re-enables code requests once the minute is over.
			flag = true;

		}
	}

}
