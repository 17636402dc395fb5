/*
 * Shows two fragments in a swipeable pager, with two tab buttons and a thin cursor bar under them.
 * Tapping a button recolors the buttons and smooth-scrolls the pager. When the pager settles, the
 * scroll-state callback animates the cursor by half the screen width per tab and recolors the
 * buttons again. currenttab is shared by that callback and the cursor animation. On KitKat and
 * later the status bar is made translucent and tinted before the layout is set.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.EventForeshowFragment;
import cn.com.ralnoren.framework.chj.fragment.EventShowFragment;
import cn.com.ralnoren.framework.chj.lib.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/** 金融专区3个子页1级界面 */
public class FinanciaEventlActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private Button InstitutionsBtn, ServiceBtn;// 定义按钮
	private ViewPager mViewPager;// 定义Viewpager;
	private List<Fragment> fragmentList;// 存放fragment的集合
	private EventForeshowFragment InstitutionsFragment;
	private EventShowFragment OrganizationFragment;
	private ImageView imageviewOvertab;// 游标
	private ImageButton eventl_finish;
	private int screenWidth;// 屏幕宽度
	/**
	 * -1 means the cursor has not moved yet; this only changes after imageMove runs, so imageMove
	 * always reads the previous tab here.
	 */
	private int currenttab = -1;// 定义当前tab位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// 把当前activity加入list集合中，以便等于多个activity（finishAll())
		MyApplication.getInstance().addActivity(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_color);// 通知栏所需颜色
		}
		setContentView(R.layout.activity_financia_eventl);
		initView();
	}

	private void initView() {
		// 初始化控件
		eventl_finish = (ImageButton) findViewById(R.id.eventl_finish);
		eventl_finish.setOnClickListener(this);
		InstitutionsBtn = (Button) findViewById(R.id.financia_eventl_institutions);
		ServiceBtn = (Button) findViewById(R.id.financia_eventl_service);
		imageviewOvertab = (ImageView) findViewById(R.id.financia_eventl_overtab);
		mViewPager = (ViewPager) findViewById(R.id.financia_eventl_viewpager);
		// 初始化监听器
		InstitutionsBtn.setOnClickListener(this);
		ServiceBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		// 初始化集合
		fragmentList = new ArrayList<Fragment>();
		// Both fragments are created once and kept for the activity's lifetime; the adapter hands
		// out these same instances rather than building new ones.
		InstitutionsFragment = new EventForeshowFragment();
		OrganizationFragment = new EventShowFragment();
		// 把fragment放入集合中
		fragmentList.add(InstitutionsFragment);
		fragmentList.add(OrganizationFragment);
		// 获取屏幕分辨率（宽度）
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 把游标宽度设置为屏幕宽度的一半
		// 测量宽度(2个参数：宽度和高度)
		InstitutionsBtn.measure(0, 0);
		// The cursor spans one of the two tabs: on a 1080-pixel-wide screen it is 540 by 2 pixels.
		LinearLayout.LayoutParams paramster = new LinearLayout.LayoutParams(screenWidth / 2, 2);
		imageviewOvertab.setLayoutParams(paramster);// 把设置好的样式绑定到游标上
		// 5 设置viewpager适配器
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(
				getSupportFragmentManager()));
	}// 3/创建适配器,继承FragmentStatePagerAdapter

	private class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Only the settling state is handled, which both a released drag and the smooth scroll
		// from changeView pass through; the currenttab comparison skips the animation when the
		// settled page did not change.
		if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {// 获取当前页面位置
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem != currenttab) {
				imageMove(mViewPager.getCurrentItem());
				currenttab = mViewPager.getCurrentItem();
			}
		}
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	/** 游标的移动(判断跳转去哪个位置) */
	@SuppressLint("NewApi")
	private void imageMove(int moveToTab) {

		// Only tabs 0 and 1 restyle the buttons; any other index still animates the cursor.
		switch (moveToTab) {
		case 0:
			setBtnStyle(InstitutionsBtn, ServiceBtn);
			break;
		case 1:
			setBtnStyle(ServiceBtn, InstitutionsBtn);
			break;
		}
		// 设置游标位置
		int startPosition = currenttab * (screenWidth / 2);
		int movetoPosition = moveToTab * (screenWidth / 2);
		// 改变游标位置
		TranslateAnimation translateAnimation = new TranslateAnimation(
				startPosition, movetoPosition, 0, 0);
		// Without fill-after the bar would snap back under tab 0 when the 100 ms animation ends,
		// since the animation does not change the real layout.
		translateAnimation.setFillAfter(true);// 移动后保留状态
		// 游标移动速度
		translateAnimation.setDuration(100);
		imageviewOvertab.startAnimation(translateAnimation);
	}// 点击按钮改变fragment

	private void changeView(int desTab) {
		// The cursor is not moved here; the smooth scroll reaches onPageScrollStateChanged, which
		// animates it.
		mViewPager.setCurrentItem(desTab, true);
	}// 点击按钮改变按钮颜色

	private void setBtnStyle(Button btn, Button notBtn) {
		btn.setTextColor(getResources().getColor(R.color.class_title_color));
		notBtn.setTextColor(getResources().getColor(
				R.color.class_title_not_color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.eventl_finish:
			finish();
			break;
		case R.id.financia_eventl_institutions:
			// The buttons are recolored at once so the tap shows immediately, before the scroll
			// callback recolors them again.
			setBtnStyle(InstitutionsBtn, ServiceBtn);
			changeView(0);
			break;
		case R.id.financia_eventl_service:
			setBtnStyle(ServiceBtn, InstitutionsBtn);
			changeView(1);
			break;
		}
	}

	/** 设置透亮状态栏 **/
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit, leaves the other window flags unchanged,
		// then reapplies the attributes.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InstitutionsBtn = null;
		ServiceBtn = null;
		mViewPager = null;
		fragmentList = null;
		InstitutionsFragment = null;
		OrganizationFragment = null;
		imageviewOvertab = null;
		eventl_finish = null;
		// The view tree is swapped for an empty layout and the fields are nulled so the old views
		// and fragments can be collected; System.gc only requests a collection.
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
