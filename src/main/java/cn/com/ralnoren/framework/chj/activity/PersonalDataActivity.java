/*
 * Displays the signed-in user's name, company, phone and avatar, and lets the user open an edit
 * screen for them. onCreate binds the views, then getData fetches the profile on a worker thread
 * using the stored session id. The worker fills the string fields and then posts message 273 to
 * the handler, which copies them into the views on the main thread. If the server reports an
 * invalid session, the worker posts 546 instead, which logs the user out and opens the login
 * screen. The results from the edit screen and the login screen are handled in onActivityResult,
 * and both can close this screen.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.DownImage;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

import org.json.JSONObject;

/**
 * @description 个人信息页面
 */
public class PersonalDataActivity extends BaseActivity {
	/* 电话号码 */
	private TextView persional_data_phone;
	/* 公司名字 */
	private TextView persional_data_company_name;
	/* 个人用户名 */
	private TextView personal_data_name;
	/* 头像 */
	private ImageView personal_data_image;
	/* 返回 */
	private ImageButton personal_data_finish;
	/* 修改个人信息按钮 */
	private TextView updata;

	/* 电话号码 */
	private String phone;
	/* 个人头像路径 */
	private String path = "";
	/* 个人用户名 */
	private String name = "";
	/* 公司名字 */
	private String copmany_name = "";

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. Code 273 means the profile fields are ready, and 546 means the session is invalid.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 273) {
				// For a JSON null, org.json's optString returns the text "null". Such values are
				// skipped here, so the view keeps whatever text it already had.
				if (!"null".equals(name)) {
					personal_data_name.setText(name);
				}
				if (!"null".equals(copmany_name)) {
					persional_data_company_name.setText(copmany_name);
				}
				if (!"null".equals(phone)) {
					persional_data_phone.setText(phone);
				}
				// The avatar loads asynchronously into the ImageView. path is still "" when the
				// server returned status false.
				new DownImage(personal_data_image, path, 11).execute();

			}else if(msg.what == 546){
				// The login state is cleared first, so other screens read the user as logged out
				// even before the login screen returns.
				SPFUtils.setLoginState(false);
				T.showLong(PersonalDataActivity.this, getString(R.string.user_info_failure));
				// Request code 9842 makes onActivityResult close this screen once login returns,
				// whatever the login result.
				startActivityForResult(new Intent(PersonalDataActivity.this, LoginActivity.class),
						9842);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		intview();
		getData();
	}

	private void intview() {
		persional_data_phone = (TextView) findViewById(R.id.persional_data_phone);
		persional_data_company_name = (TextView) findViewById(R.id.persional_data_company_name);
		personal_data_name = (TextView) findViewById(R.id.personal_data_name);
		personal_data_image = (ImageView) findViewById(R.id.personal_data_image);
		personal_data_finish = (ImageButton) findViewById(R.id.personal_data_finish);
		updata = (TextView) findViewById(R.id.updata);

		personal_data_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tent = new Intent();
				tent.putExtra("name", "false");
				// The edit screen receives the values currently held, not the text shown in the
				// views.
				tent.putExtra("user_name", name);
				tent.putExtra("copmany_name", copmany_name);
				tent.putExtra("path", path);
				tent.setClass(PersonalDataActivity.this,
						UpdataPersonalDataActivity.class);
				startActivityForResult(tent, 9646);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9646) {
			// Result 988 from the edit screen is passed to this screen's caller as 997, and then
			// this screen closes.
			if (resultCode == 988) {
				setResult(997);
				finish();
			}
		}else if(requestCode == 9842){
			finish();
		}
	}

	private void getData() {
		new Thread(){
			@Override
			public void run() {
				try {
					// The session id is appended directly to the end of the profile URL.
					String str=HttpUtils.getStringHttpClientGet(MyURL.PERSONAL_DATA_INFO+SPFUtils.getSessId());
					JSONObject json=new JSONObject(str);
					// The response text is compared with a string resource. A response without
					// "msg" gives "" and falls through to the normal path.
					if(json.optString("msg").equals(getString(R.string.session_invalid))){
						handler.sendEmptyMessage(546);
					}else{
						// The fields are written before the message is sent. The handler therefore
						// reads the new values, or the initial ones when status is false, because
						// 273 is sent in both cases.
						if(json.optBoolean("status")){
							copmany_name=json.optString("commpanyName");
							name=json.optString("name");
							phone=json.optString("telphone");
							path=json.optString("headPath");
						}
						handler.sendEmptyMessage(273);
					}
				} catch (Exception e) {
					// A network or parse failure is only logged. No message is sent, so the views
					// keep their layout defaults.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
