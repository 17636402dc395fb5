/*
 * Drives phone-number registration in two stages. A send-code tap first asks the server whether
 * the number is taken, and only if it is not does it start a 60-second countdown and request a
 * verification code, whose value the server returns and the screen keeps in randomNumber. A
 * next-step tap validates the form locally, compares the typed code with randomNumber, posts the
 * registration, and on success posts a login with the same phone and password. That login stores
 * the returned session data through SPFUtils and opens the profile-completion screen for the
 * chosen account type. Network calls run on plain threads and report back only through handler
 * message codes, so every view change happens on the main thread.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.UpAndLower;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton register_finish;
	private TextView register_next;
	private CheckBox agree;
	private RadioButton Radio_personage;
	private TextView agreement;
	private EditText register_agin_password;
	private EditText register_password;
	private EditText register_code;
	private EditText register_phone;
	private String phone;
	private String code;
	private String password;
	private String agin_password;
	/**
	 * Code returned by the server on the last successful send. It stays null until then, and the
	 * next-step check compares the typed code against it, so a form submitted before any code
	 * arrived fails that check.
	 */
	private String randomNumber;
	private TextView see_time;
	
	private RelativeLayout send_code;
	private MyCountDownTimer timer;
	/**
	 * Guards the send-code path: it is cleared when a send starts and set again only when the
	 * countdown finishes, so repeat taps during the 60 seconds do not request a second code.
	 */
	private boolean canSendCode = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		intview();
		// 60000 ms in 1000 ms steps, so the label counts down to 0 before onFinish; the timer is
		// built once and restarted for each send.
		timer = new MyCountDownTimer(1000 * 60, 1000);
	}
	
	private void intview(){
		agreement = (TextView) findViewById(R.id.user_agreement);
		agreement.setOnClickListener(this);
		register_finish = (ImageButton) findViewById(R.id.register_finish);
		register_finish.setOnClickListener(this);
		register_next = (TextView) findViewById(R.id.register_next);
		register_next.setOnClickListener(this);
		agree = (CheckBox) findViewById(R.id.agree);
		Radio_personage = (RadioButton) findViewById(R.id.Radio_personage);
		register_agin_password = (EditText) findViewById(R.id.register_agin_password);
		register_password = (EditText) findViewById(R.id.register_password);
		register_code = (EditText) findViewById(R.id.register_code);
		register_phone = (EditText) findViewById(R.id.register_phone);
		see_time = (TextView) findViewById(R.id.see_time);
		send_code = (RelativeLayout) findViewById(R.id.send_code);
		send_code.setOnClickListener(this);

		// Personal is the default account type; this radio choice decides which state, register
		// and login URLs are used and which profile screen opens.
		Radio_personage.setChecked(true);
	}
	
	private void stopTimer(){
		timer.cancel();
	}
	private void startTimer() {
		timer.start();
	}
	
	/**
	 * Asks the given state URL whether the typed phone exists. The codes are decimal forms of the
	 * handler constants: a false status sends 1638 (0x666), which starts the code send, and a true
	 * status sends 1365 (0x555), the already-registered toast. Parse or network failures are only
	 * printed, so nothing is shown and no code is sent.
	 */
	private void isRegister(final String url) {
		new Thread() {
			public void run() {
				try {
					String content = HttpUtils
							.getStringHttpClientGet(url + "username="
									+ register_phone.getText().toString().trim());
					JSONObject json = new JSONObject(content);
					if (!json.optBoolean("status")) {
						
						handler.sendEmptyMessage(1638);
					}else{
						handler.sendEmptyMessage(1365);
					}
				} catch (Exception e) {
					e.printStackTrace();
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

			// Integer division of the remaining milliseconds, e.g. 59500 becomes "59s".
			see_time.setText(millisUntilFinished / 1000 + "s");

		}

		@Override
		public void onFinish() {
			// Restores the button background and re-enables sending once the full minute has
			// passed.
			see_time.setText("重新发送");
			send_code.setBackgroundResource(R.drawable.register_03);
			canSendCode = true;
		}
	}
	
	
	/**
	 * Requests a code for the typed phone. On a true status the returned random value becomes the
	 * expected code and 819 (0x333) triggers the sent toast; failures are swallowed, so the
	 * countdown still runs with randomNumber unchanged.
	 */
	private void sendCode() {
		new Thread() {
			public void run() {
				try {
					String str = HttpUtils
							.getStringHttpClientGet(MyURL.CODE
									+ register_phone
											.getText()
											.toString().trim());

					JSONObject json = new JSONObject(str);
					if (json.getBoolean("status")) {
						randomNumber = json
								.getString("random");
						handler.sendEmptyMessage(819);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread and maps worker-thread codes to UI steps: 0x111 after registration
	 * leads to login, 0x222 after login leads to the profile screen, 0x333 and 0x555 show toasts,
	 * and 0x666 starts a code send.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(msg.what==0x111){
				if(Radio_personage.isChecked()){
					login(MyURL.PERSONAL_LOGIN);
				}else{
					login(MyURL.ENTERPRISE_LOGIN);
				}
			}
			
			if (msg.what == 0x222) {
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT)
						.show();
				//注册成功然后自动登录，然后跳转到完善页面
				if(Radio_personage.isChecked())
				{
					Intent tent = new Intent();
					tent.setClass(RegisterActivity.this,UpdataPersonalDataActivity.class);
					// Both branches pass the same name extra; only the target screen differs by
					// account type.
					tent.putExtra("name", "true");
					startActivity(tent);
				}
				else
				{
					Intent tent = new Intent();
					tent.setClass(RegisterActivity.this,UpdataEnterpriseDataActivity.class);
					tent.putExtra("name", "true");
					startActivity(tent);
				}
			} else if (msg.what == 0x333) {
				T.showLong(RegisterActivity.this, "验证码已发送，请注意查收");
			}else if (msg.what == 0x555) {
				T.showLong(RegisterActivity.this, "该手机号码已注册");
			}else if (msg.what == 0x666) {
				// The flag is flipped before the timer and request start, so a second 0x666
				// arriving during the countdown is ignored.
				if(canSendCode){
					canSendCode=false;
				startTimer();
				sendCode();
				send_code.setBackgroundResource(R.drawable.register_04);
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_finish: //注册界面的退出按钮
			
			finish();
			break;
		case R.id.register_next: //注册下一步按扭
			// getCurrentFocus is null when no view holds focus, so the keyboard is hidden only
			// when one does.
			if (getCurrentFocus() != null) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
			phone = register_phone.getText().toString()
					.trim();
			code = register_code.getText().toString().trim();
			password = register_password.getText()
					.toString().trim();
			agin_password = register_agin_password
					.getText().toString().trim();
			// Checks run in order and stop at the first failure, each showing one short message:
			// empty phone, empty code, empty password, empty confirmation, then mismatched
			// passwords.
			if (TextUtils.isEmpty(phone)) {
				T.showShort(RegisterActivity.this,
						"请输入手机号码");
				break;
			}
			if (TextUtils.isEmpty(code)) {
				T.showShort(RegisterActivity.this,
						"请输入验证码");
				break;
			}
			if (TextUtils.isEmpty(password)) {
				T.showShort(RegisterActivity.this,
						"请输入密码");
				break;
			}
			if (TextUtils.isEmpty(agin_password)) {
				T.showShort(RegisterActivity.this,
						"请确认密码");
				break;
			}
			if (!password.equals(agin_password)) {
				T.showShort(RegisterActivity.this,
						"两次密码不一致");
				break;
			}
			// Registration is attempted only with the agreement box checked, and the code is
			// verified here against the value the server sent rather than by the server.
			if (agree.isChecked()) {
				if (!register_code
						.getText()
						.toString()
						.trim()
						.equals(randomNumber)) {
					T.showShort(RegisterActivity.this,
							"验证码错误");
					break;
				}
				if(Radio_personage.isChecked()){
					register(MyURL.COMMON_PERSONAL_REGISTER);
				}else{
					register(MyURL.COMMON_ENTERPRISE_REGISTER);
				}
			}
			break;
		case  R.id.send_code:
			
			// The empty check uses the untrimmed length while the format check trims, so
			// spaces-only input reaches the second check, where the trimmed text is tested against
			// UpAndLower.regex.
			if(register_phone.getText().toString().length()==0){
				Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}else{
				if(!register_phone.getText().toString().trim().matches(UpAndLower.regex)){
					Toast.makeText(RegisterActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
					break;
				}else{
					isRegister(Radio_personage.isChecked()?MyURL.PERSONAL_REGISTER_STATE:MyURL.ENTERPRISE_REGISTER_STATE);
				}
				
			}
			
			break;
			
		case R.id.user_agreement: //点击跳转到用户协议的界面
			startActivity(new Intent(RegisterActivity.this, UserAgreementActivity.class));
			break;
			

		}
	}

	// 用线程来进行注册
		private void register(final String uri) {
			// Posts username and password to the given register URL. The status is read as a
			// string and compared with "true", so only that value moves on to login via 0x111; any
			// other status or exception leaves the screen unchanged with no message.
			new Thread() {
				public void run() {
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("username", phone));
						nvps.add(new BasicNameValuePair("password", password));
						String str = HttpUtils.getStringHttpClientPost(uri, nvps);
						JSONObject json = new JSONObject(str);
						String status = json.getString("status");
						if (status.equals("true")) {
							handler.sendEmptyMessage(0x111);
						}
					} catch (Exception e) {
					}
				}
			}.start();
		}

		/**
		 * Logs in with the phone and password kept from the next-step click, so it relies on those
		 * fields having been filled before registration succeeded.
		 */
		public void login(final String uri) {
			Thread t = new Thread() {
				public void run() {
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("username", phone));
						nvps.add(new BasicNameValuePair("password", password));
						String str = HttpUtils.getStringHttpClientPost(uri, nvps);
						JSONObject json = new JSONObject(str);
						String status = json.optString("status");
						if (status.equals("true")) {
							
							// getString throws when id, name, headImg or session_id is missing,
							// which ends the method before 0x222 is sent, leaving only the values
							// written up to that point.
							SPFUtils.setLoginState(true);
							
							SPFUtils.setUserId(json.getString("id"));
							SPFUtils.setUserName(json.getString("name"));
							SPFUtils.setHeadImg(json.getString("headImg"));
							// Records the account type from the radio button; the device list
							// screen reads it back to choose personal or enterprise URLs.
							SPFUtils.setUserNature(Radio_personage.isChecked()?Help.personage:Help.enterprise);
							SPFUtils.setSessId(json.getString("session_id"));
							SPFUtils.setUserTelePhone(phone);
							handler.sendEmptyMessage(0x222);
						}

					} catch (Exception e) {
					}
				}
			};
			t.start();
		}
}
