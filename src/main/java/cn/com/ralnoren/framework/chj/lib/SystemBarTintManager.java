package cn.com.ralnoren.framework.chj.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.ralnoren.framework.chj.utils.Tools;

/**
 * 透明状态栏下的着色：在DecorView顶部放一个与状态栏等高的View，设置它的背景色
 */
public class SystemBarTintManager {
	private View statusBarTintView;

	/**
	 * The strip starts hidden and takes the status-bar height measured at construction. Call
	 * setStatusBarTintEnabled(true) to show it.
	 */
	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		statusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, Tools.getStatusHeight(activity));
		// TOP gravity takes effect because the DecorView is a FrameLayout, which is why
		// FrameLayout params are used.
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		statusBarTintView.setVisibility(View.GONE);
		decorView.addView(statusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		statusBarTintView.setBackgroundResource(res);
	}
}
