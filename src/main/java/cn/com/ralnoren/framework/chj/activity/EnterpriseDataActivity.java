/*
 * Shows the signed-in user's enterprise profile. onCreate binds the views, then getData fetches
 * the profile on a worker thread into the string fields and posts a message so handler fills the
 * views on the main thread. When the user edits, the same fields are passed on to
 * UpdataEnterpriseDataActivity. A reported change from that screen, or any return from
 * LoginActivity, closes this one. An invalid session clears the stored login state and sends the
 * user to LoginActivity.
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
 * 类的功能:企业资料
 */
public class EnterpriseDataActivity extends BaseActivity implements View.OnClickListener{
	private TextView enterprise_data_phone;
	private TextView enterprise_data_manager;
	/**
	 * Unlike the other profile fields, phone starts unset, so it stays null until a fetch with a
	 * true status fills it.
	 */
	private String phone;
	/**
	 * Profile values are written by the fetch thread and read by handler and by the edit intent.
	 * They stay empty until a fetch succeeds.
	 */
	private String copmany_name="";
	private String code="";
	private String name="";
	private String manager="";
	private String path="";
	private ImageView enterprise_data_image;
	private TextView enterprise_dataupdata;
	private TextView enterprise_data_copmany_name;
	private TextView enterprise_data_code;
	private TextView enterprise_data_name;	
	private ImageButton enterprise_data_finish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_data);
		initView();
		// Views are bound before the fetch starts, so handler always has them when the reply
		// arrives.
		getData();
	}
    
	private void initView() {
		enterprise_data_image = (ImageView)findViewById(R.id.enterprise_data_image);
		enterprise_data_finish = (ImageButton)findViewById(R.id.enterprise_data_finish);
		enterprise_data_finish.setOnClickListener(this);
		enterprise_data_phone = (TextView)findViewById(R.id.enterprise_data_phone);
		enterprise_data_manager = (TextView)findViewById(R.id.enterprise_data_manager);
		enterprise_data_name = (TextView)findViewById(R.id.enterprise_data_name);
		enterprise_dataupdata = (TextView)findViewById(R.id.enterprise_dataupdata);
		enterprise_dataupdata.setOnClickListener(this);
		enterprise_data_copmany_name = (TextView)findViewById(R.id.enterprise_data_copmany_name);
		enterprise_data_code = (TextView)findViewById(R.id.enterprise_data_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enterprise_data_finish:
			finish();
			break;
			
		// Passes the current values so the edit screen can prefill them. The "name" extra is the
		// literal text "false", and the receiving screen decides what it means.
		case R.id.enterprise_dataupdata:
			Intent tent = new Intent();
			tent.putExtra("name", "false");
			tent.putExtra("copmany_name",copmany_name);
			tent.putExtra("code",code);
			tent.putExtra("user_name",name);
			tent.putExtra("position",manager);
			tent.putExtra("path",path);
			tent.setClass(EnterpriseDataActivity.this, UpdataEnterpriseDataActivity.class);
			// Request code 9646 is matched in onActivityResult.
			startActivityForResult(tent, 9646);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 988 from the edit screen counts as a change: it is reported upward as 997
		// and this screen closes so the caller can refresh. Any result from the login screen
		// (4561) also closes this screen, whether or not the user signed in.
		if(requestCode==9646&&resultCode==988){
			setResult(997);
			finish();
		}else if(requestCode==4561){
			finish();
		}
	}
	
	
	/**
	 * Runs on the thread that created the activity, so view updates from the fetch happen there.
	 * Message 273 means the fields are ready, possibly still holding defaults after a false
	 * status. Message 546 means the session is no longer valid.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==273){
				// A JSON null read through optString arrives as the text "null". Fields holding
				// that text are skipped, so the layout's own text stays.
				if(!"null".equals(copmany_name)){
					enterprise_data_copmany_name.setText(copmany_name);
				}
				if(!"null".equals(code)){
					enterprise_data_code.setText(code);
				}
				if(!"null".equals(name)){
					enterprise_data_name.setText(name);
				}
				if(!"null".equals(manager)){
					enterprise_data_manager.setText(manager);
				}
				if(!"null".equals(phone)){
					enterprise_data_phone.setText(phone);
				}
				// Loads the logo at path into the image view asynchronously.
				new DownImage(enterprise_data_image,path,22).execute();
			} else if(msg.what==546) {
				// Clears the stored login flag before opening login so other screens see the user
				// as signed out. The login screen's result then closes this screen via code 4561.
				SPFUtils.setLoginState(false);
				T.showLong(EnterpriseDataActivity.this, getString(R.string.user_info_failure));
				startActivityForResult(new Intent(EnterpriseDataActivity.this, LoginActivity.class), 4561);
			} 
		};
	};
	
	/**
	 * Fetches the profile for the stored session id on a worker thread. If the network call or
	 * JSON parsing throws, the exception is caught and no message is sent, so the views stay
	 * unfilled.
	 */
	private void getData() {
		new Thread(){
			public void run() {
				try {
					String string = HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_DATA_INFO+SPFUtils.getSessId());
					JSONObject json = new JSONObject(string);
					System.out.println(string+"-----sss");
					// The session check compares the server's msg text with a localized string,
					// and it is tested before status.
					if(json.optString("msg").equals(getString(R.string.session_invalid))) {
						handler.sendEmptyMessage(546);
					} else {
						// With a false status the fields keep their previous values, but 273 is
						// still sent, so the views are refreshed from those.
						if(json.optBoolean("status")){
							copmany_name = json.optString("name");
							manager = json.optString("job");
							name = json.optString("contactor");
							code=json.optString("unicode");
							phone=json.optString("telphone");
							path=json.optString("logoPath");
						}
						handler.sendEmptyMessage(273);
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}
}
