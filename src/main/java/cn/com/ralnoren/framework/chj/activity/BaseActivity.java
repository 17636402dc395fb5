/*
 * Base for screens that need a title-less window, registration with the application's activity
 * stack and, from API 19, a tinted translucent status bar; it also offers a connectivity check.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.lib.SystemBarTintManager;
import cn.com.ralnoren.framework.chj.utils.Tools;

/**
 * Activity基类：无标题栏、加入Activity栈、4.4及以上为沉浸状态栏；子类在super.onCreate之后setContentView
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this runs before the
		// subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this); // 栈管理 添加进去
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 状态栏颜色
			// The status bar is made translucent first so the tint manager can colour the area
			// behind it with title_color.
			Tools.setTranslucentStatus(this, true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_color);
		}
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Returns false when the service is absent or there is no active network; otherwise it
		// reports whether that network is connected.
		return info != null && info.isConnected();
	}
}
