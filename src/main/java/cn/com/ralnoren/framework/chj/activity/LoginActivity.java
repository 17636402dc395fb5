/*
 * Logs a personal or enterprise user in and saves the session. onClick validates the fields and
 * calls login with the endpoint picked by the radio button. login posts the credentials on a
 * background thread, copies the result into fields, and posts 0x111 or 0x222 to the handler, which
 * on success stores everything through SPFUtils and opens HomeActivity. When the screen is started
 * with action "home", back navigation goes to HomeActivity instead of finishing.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ralnoren.framework.chj.MyApplication;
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

/**
 * 用户登录 注册页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private LinearLayout mylayout;
	private String username;
	private String password;
	private ImageButton login_btn;
	private EditText login_username;
	private EditText login_password;
	private TextView login_forget_password;
	/**
	 * Written by the login thread before a 0x222 message is sent, so the handler shows the new
	 * text.
	 */
	private String MSG = "";// 登录错误提示信息
	/**
	 * This and the next three fields are filled from the login response on the worker thread and
	 * read by the handler after the 0x111 message.
	 */
	private String SESSION_ID;
	private String USER_ID;
	private String USERNAME;
	private String HEADIMG;
	private ImageButton register;
	private RadioButton Radio_personage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this screen with the application instance returned by
		// MyApplication.getInstance.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		intview();
	}

	@SuppressLint("InlinedApi")
	private void intview() {
		// 去除android4.4顶端的状态栏区域使整个布局扩大全屏效果
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		Radio_personage = (RadioButton) findViewById(R.id.login_Radio_personage);
		login_forget_password = (TextView) findViewById(R.id.login_forget_password);
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		mylayout = (LinearLayout) findViewById(R.id.mylayout);
		register = (ImageButton) findViewById(R.id.register);
		login_btn = (ImageButton) findViewById(R.id.login_btn);
		// Personal login is the default; the unchecked state selects the enterprise endpoint in
		// onClick.
		Radio_personage.setChecked(true);

		mylayout.setOnClickListener(this);
		login_forget_password.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	/**
	 * With action "home" this starts HomeActivity without finishing this screen; otherwise it
	 * finishes.
	 */
	public void backClick(View view) {
		if (getIntent().getStringExtra("action") != null
				&& getIntent().getStringExtra("action").equals("home")) {
			startActivity(new Intent(LoginActivity.this, HomeActivity.class));
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mylayout:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Tapping the background hides the keyboard using the tapped layout's window token.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			break;
		case R.id.login_forget_password:
			startActivity(new Intent(this, FogetPasswordActivity.class));
			break;

		case R.id.login_btn:
			username = login_username.getText().toString();
			password = login_password.getText().toString();
			// The username is checked first, so with both fields empty only the username prompt
			// appears.
			if (username.length() == 0 || password.length() == 0) {
				if (username.length() == 0)
					Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				else if (password.length() == 0)
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				// String.matches tests UpAndLower.regex against the whole username, and the check
				// runs only once both fields are non-empty.
				if (!username.matches(UpAndLower.regex)) {
					Toast.makeText(this, "用户名格式不正确", Toast.LENGTH_SHORT).show();
				} else {
					// The radio button decides both the endpoint here and the user nature stored
					// after success.
					if (Radio_personage.isChecked()) {
						login(MyURL.PERSONAL_LOGIN);
					} else {
						login(MyURL.ENTERPRISE_LOGIN);
					}
				}
			}
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	// 处理登录结果
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 0x111 is success and 0x222 a failure with MSG; both are posted from the
			// login thread so that the UI work runs on the main thread.
			if (msg.what == 0x111) {

				// The telephone value is read from the username field again at this point and
				// trimmed, not taken from the username captured at click time.
				SPFUtils.setLoginState(true);
				SPFUtils.setSessId(SESSION_ID);
				SPFUtils.setUserId(USER_ID);
				SPFUtils.setUserName(USERNAME);
				SPFUtils.setUserTelePhone(login_username.getText().toString()
						.trim());
				SPFUtils.setHeadImg(HEADIMG);
				System.out
						.println((Radio_personage.isChecked()) ? Help.personage
								: Help.enterprise + "-------用户性质");
				SPFUtils
						.setUserNature((Radio_personage.isChecked()) ? Help.personage
								: Help.enterprise);
				// 进入首页
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				LoginActivity.this.finish();
			} else if (msg.what == 0x222) {
				T.showShort(LoginActivity.this, MSG);
			}
		};
	};

	/**
	 * 数据的请求
	 * 
	 * @param uri
	 */
	public void login(final String uri) {
		// Each tap starts its own thread. It reads username and password from the activity fields
		// when it runs.
		Thread t = new Thread() {
			public void run() {
				try {
					List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
					mValuePairs.add(new BasicNameValuePair("username",
							LoginActivity.this.username));
					mValuePairs.add(new BasicNameValuePair("password",
							LoginActivity.this.password));
					String content = HttpUtils.getStringHttpClientPost(uri,
							mValuePairs);
					JSONObject LoginObject = new JSONObject(content);
					// Success requires status to be exactly the string "true"; a missing status
					// reads as empty and goes to the failure branch with the server's msg.
					boolean status = LoginObject.optString("status").equals(
							"true");
					if (status) {
						// All four fields are assigned before the message is sent, so the handler
						// sees them. A missing key throws into the catch and reports failure
						// instead.
						LoginActivity.this.SESSION_ID = LoginObject
								.getString("session_id");
						LoginActivity.this.USER_ID = LoginObject
								.getString("id");
						LoginActivity.this.USERNAME = LoginObject
								.getString("name");
						LoginActivity.this.HEADIMG = LoginObject
								.getString("headImg");
						handler.sendEmptyMessage(0x111);
					} else {
						LoginActivity.this.MSG = LoginObject.optString("msg");
						handler.sendEmptyMessage(0x222);
					}

				} catch (Exception e) {
					// 网络失败、回复不是JSON或缺少字段：提示登录失败
					LoginActivity.this.MSG = "登录失败";
					handler.sendEmptyMessage(0x222);
				}
			};
		};
		t.start();// 开启线程
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only when the screen was started with action "home"; every
		// other key, and back in other cases, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getIntent().getStringExtra("action") != null
				&& getIntent().getStringExtra("action").equals("home")) {
			startActivity(new Intent(LoginActivity.this, HomeActivity.class));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
