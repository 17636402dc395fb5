/*
 * Shows a two-tab screen: a ViewPager holds a DarkStationFragment and a DarkMakerFragment, and two
 * buttons above it select the pages. A bar half the screen wide slides under the active tab.
 * Tapping a button recolors it and scrolls the pager. The bar moves only when the pager settles,
 * and currenttab records where it is. On KitKat and later, the status bar is made translucent and
 * tinted with the title color.
 */
package cn.com.ralnoren.framework.chj.activity;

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
import cn.com.ralnoren.framework.chj.fragment.DarkMakerFragment;
import cn.com.ralnoren.framework.chj.fragment.DarkStationFragment;
import cn.com.ralnoren.framework.chj.lib.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class DarkHorseActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private Button InstitutionsBtn, ServiceBtn;
	private ViewPager mViewPager;

	private List<Fragment> fragmentList;
	private DarkStationFragment InstitutionsFragment;
	private DarkMakerFragment OrganizationFragment;
	private ImageView imageviewOvertab;
	private int screenWidth;
	private ImageButton eventl_finish;
	/**
	 * The tab the bar was last moved to. It starts at -1, so the first settle always counts as a
	 * change and moves the bar.
	 */
	private int currenttab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 激活状态栏设置
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏着色
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_color);
		}
		setContentView(R.layout.activity_dark_horse);
		initView();
	}

	private void initView() {
		eventl_finish = (ImageButton) findViewById(R.id.dark_hourse_back_btn);
		eventl_finish.setOnClickListener(this);
		InstitutionsBtn = (Button) findViewById(R.id.dark_hourse_institutions);
		ServiceBtn = (Button) findViewById(R.id.dark_hourse_service);
		imageviewOvertab = (ImageView) findViewById(R.id.dark_hourse_overtab);
		mViewPager = (ViewPager) findViewById(R.id.dark_hourse_viewpager);
		InstitutionsBtn.setOnClickListener(this);
		ServiceBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		fragmentList = new ArrayList<Fragment>();
		InstitutionsFragment = new DarkStationFragment();
		OrganizationFragment = new DarkMakerFragment();
		fragmentList.add(InstitutionsFragment);
		fragmentList.add(OrganizationFragment);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		InstitutionsBtn.measure(0, 0);
		// The bar is half the screen wide and 2 px high, one tab wide, since there are exactly two
		// tabs.
		imageviewOvertab.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, 2));
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(
				getSupportFragmentManager()));
	}

	private void imageMove(int moveToTab) {
		switch (moveToTab) {
		case 0:
			setBtnStyle(InstitutionsBtn, ServiceBtn);
			break;
		case 1:
			setBtnStyle(ServiceBtn, InstitutionsBtn);
			break;

		default:
			break;
		}
		// Positions are tab index times half the screen width. On a 1080 px screen, moving from
		// tab 0 to 1 slides the bar from 0 to 540. setFillAfter keeps it at 540 once the 100 ms
		// animation ends, because the animation itself doesn't move the view's layout.
		int startPosition = currenttab * (screenWidth / 2);
		int movetoPosition = moveToTab * (screenWidth / 2);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				startPosition, movetoPosition, 0, 0);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(100);
		imageviewOvertab.startAnimation(translateAnimation);
	}

	private void changeView(int desTab) {
		// Scrolls with animation. The bar follows later, through onPageScrollStateChanged, not
		// here.
		mViewPager.setCurrentItem(desTab, true);
	}

	private void setBtnStyle(Button btn, Button notBtn) {
		btn.setTextColor(getResources().getColor(R.color.class_title_color));
		notBtn.setTextColor(getResources().getColor(
				R.color.class_title_not_color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dark_hourse_back_btn:
			finish();
			break;
		case R.id.dark_hourse_institutions:
			setBtnStyle(InstitutionsBtn, ServiceBtn);
			changeView(0);
			break;
		case R.id.dark_hourse_service:
			setBtnStyle(ServiceBtn, InstitutionsBtn);
			changeView(1);
			break;
		default:
			break;
		}
	}

	// 先检查是否手机设备是否快于这个值，只有在4.4版本以上才会使用沉浸式。
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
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
		// Drops the references to views and fragments, then swaps in an empty layout before
		// requesting garbage collection.
		InstitutionsBtn = null;
		ServiceBtn = null;
		mViewPager = null;
		fragmentList = null;
		InstitutionsFragment = null;
		OrganizationFragment = null;
		imageviewOvertab = null;
		eventl_finish = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	private class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the two instances built in initView rather than making new ones, so page 0
			// is always the station fragment and page 1 the maker fragment.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Only the settling state is handled. By then getCurrentItem() already gives the page
		// being scrolled to, so the bar and the button colors move to it once per change, whether
		// the change came from a swipe or a button tap.
		if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem != currenttab) {
				imageMove(mViewPager.getCurrentItem());
				currenttab = mViewPager.getCurrentItem();
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
	}
}
