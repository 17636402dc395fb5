/*
 * Settings screen that routes taps to about-us, change password, cache clearing and logout. Cache
 * clearing and logout run on worker threads and report to the handler: 1383 after the cache folder
 * is cleaned, 273 after the server confirms logout. The handler then closes the progress dialog,
 * or wipes the stored session and user fields and opens the login screen.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;
import cn.com.ralnoren.framework.chj.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//设置界面
public class SetActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 返回
	 */
	private ImageButton set_finish;
	/**
	 * 关于我们
	 */
	private LinearLayout about_us;
	/**
	 * 修改密码
	 */
	private LinearLayout updata_password;
	/**
	 * 退出登录
	 */
	private Button exit;
	/**
	 * 清除缓存
	 */
	private LinearLayout clear_cache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		intview();
	}
	
	/**
	 * Every view here is bound to this activity's onClick, which dispatches by view id.
	 */
	private void intview() {
		exit=(Button)findViewById(R.id.exit);
		exit.setOnClickListener(this);
		set_finish = (ImageButton)findViewById(R.id.set_finish);
		set_finish.setOnClickListener(this);
		about_us =(LinearLayout)findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
		updata_password=(LinearLayout)findViewById(R.id.updata_password);
		updata_password.setOnClickListener(this);
		clear_cache =(LinearLayout)findViewById(R.id.clear_cache);
		clear_cache.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_finish:
			this.finish();
			break;
		case R.id.about_us:
			startActivity(new Intent(this,AboutUsActivity.class));
			break;
		case R.id.updata_password:
			startActivity(new Intent(this,UpdataPasswordActivity.class));
			break;
		case R.id.clear_cache://清理缓存
			/**
			 * 清理缓存构建对话框
			 */
			final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CHJData/";
			// The size of the CHJData folder on external storage is measured before the dialog; it
			// stays 0 if measuring throws.
			long size = 0;
			try {
				size = Tools.getFolderSize(new File(filePath));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Bytes become whole megabytes by integer division: 3,500,000 bytes shows as 3M, and
			// anything under 1 MB shows as 0M.
			CustomDialog.Builder builder = DialogUtils.showDeleteDialog(this, getString(R.string.clear_cache_tips), "缓存大小"+size/1024/1024+"M", "取消");
			// The button labelled 清除 shows a progress dialog, cleans the folder on a worker
			// thread, and sends 1383 so the handler can close that dialog.
			builder.setNegativeButton("清除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtils.showDialog(SetActivity.this);
							new Thread(){
								public void run() {
									Tools.cleanCustomCache(filePath);
									handler.sendEmptyMessage(1383);
								}
							}.start();
							dialog.dismiss();
						}
					}).create().show();//清除完成后发送清理
			break;
		case R.id.exit: //退出登录
			// Users whose stored nature equals Help.personage use the personal logout endpoint;
			// every other value uses the enterprise one.
			if (Help.personage.equals(SPFUtils.getUserNature())) {
				ExditLogin(MyURL.PERSONAGE_EXDIT_LOGIN);
			}else {//企业用户
				ExditLogin(MyURL.ENTERPRISE_EXDIT_LOGIN);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * client 退出登录
	 */
	private void ExditLogin(final String uri){
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// The stored session id is sent as the form field session_id.
					nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
					String result=HttpUtils.getStringHttpClientPost(uri, nvps);
					JSONObject json=new JSONObject(result);
					// Only a true status posts 273; a false status or a failed request or parse
					// leaves the user logged in with no message.
					if (json.optBoolean("status")) {
						handler.sendEmptyMessage(273);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==273) {
				// Clears the session, phone, avatar, nature, name and user id, and sets the login
				// flag to false before opening LoginActivity with action "home".
				SPFUtils.setSessId(null);
				SPFUtils.setUserTelePhone(null);
				SPFUtils.setHeadImg(null);
				SPFUtils.setUserNature(null);
				SPFUtils.setUserName(null);
				SPFUtils.setUserId(null);
				SPFUtils.setLoginState(false);
				T.showShort(SetActivity.this, "退出登录成功");
				startActivity(new Intent(SetActivity.this, LoginActivity.class).putExtra("action", "home"));
			}else if (msg.what == 1383) {
				// Closes the progress dialog opened when the clean started, then confirms with a
				// toast.
				DialogUtils.dismiss(SetActivity.this);
				T.showShort(SetActivity.this, getString(R.string.clear_cache_succeed));
			}
		}
	};
	
}
