/*
 * Hosts two equipment-list fragments in a swipeable pager, with two tab buttons and a
 * half-screen-wide indicator bar beneath them. Both fragments are created once in initView from
 * the intent's "flag" extra and kept in fragmentList, which the pager adapter serves. Tapping a
 * tab recolours the buttons and scrolls the pager. When a swipe or tap settles on a new page,
 * onPageScrollStateChanged slides the indicator and records the page in currenttab. The post
 * button opens the posting screen with the current page index, or the login screen for logged-out
 * users.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.NeedEquipmentFragment;
import cn.com.ralnoren.framework.chj.fragment.ProvideEquipmentFragment;
import cn.com.ralnoren.framework.chj.lib.SystemBarTintManager;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 仪器租赁平台
 */
public class InstrumentsLeasePlatformActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private Context context;

	private ViewPager mViewPager;

	private Button InstitutionsBtn, ServiceBtn;

	private ImageButton backBtn, applyBtn;

	private List<Fragment> fragmentList;

	private NeedEquipmentFragment InstitutionsFragment;

	private ProvideEquipmentFragment ServiceFragment;

	private ImageView imageviewOvertab;

	/**
	 * Width in pixels, halved to give both the indicator's width and the distance between its two
	 * positions.
	 */
	private int screenWidth;
	// 当前活跃页
	private int currenttab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
		// From KitKat on, the status bar is made translucent and tinted with the title colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Tools.setTranslucentStatus(context, true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_color);
		}
		setContentView(R.layout.activity_instruments_lease_platform);
		initView();

	}

	private void initView() {
		InstitutionsBtn = (Button) findViewById(R.id.instruments_lease_platform_need_btn);
		ServiceBtn = (Button) findViewById(R.id.instruments_lease_platform_offer_btn);
		imageviewOvertab = (ImageView) findViewById(R.id.instruments_lease_platform_imgv_overtab);
		mViewPager = (ViewPager) findViewById(R.id.instruments_lease_platform_viewpager);
		backBtn = (ImageButton) findViewById(R.id.instruments_lease_platform_back_btn);
		applyBtn = (ImageButton) findViewById(R.id.instruments_lease_platform_post_btn);

		applyBtn.setOnClickListener(this);
		InstitutionsBtn.setOnClickListener(this);
		ServiceBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);

		fragmentList = new ArrayList<Fragment>();
		// Both fragments get the same flag, defaulting to 1 when the extra is absent.
		InstitutionsFragment = new NeedEquipmentFragment(getIntent().getIntExtra("flag", 1));
		ServiceFragment = new ProvideEquipmentFragment(getIntent().getIntExtra("flag", 1));
		fragmentList.add(InstitutionsFragment);
		fragmentList.add(ServiceFragment);

		TextView titleText = (TextView) findViewById(R.id.instruments_lease_platform_title_text);
		titleText.setText(getIntent().getStringExtra("title"));
		// The post button is hidden when the title passed in equals this string resource.
		if (titleText.getText().toString().equals(getString(R.string.my_receive_research_equipment))) {
			applyBtn.setVisibility(View.GONE);
		}
		// 获取屏宽
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// 测量按钮
		InstitutionsBtn.measure(0, 0);
		// 设置游标宽度为半屏
		imageviewOvertab.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, 2));
		// The adapter returns the prebuilt fragments rather than creating new ones, so the pager's
		// page count always equals the size of fragmentList.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.context = null;
		this.backBtn = null;
		this.applyBtn = null;
		this.InstitutionsBtn = null;
		this.ServiceBtn = null;
		this.mViewPager = null;
		this.fragmentList = null;
		this.InstitutionsFragment = null;
		this.ServiceFragment = null;
		this.imageviewOvertab = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	/**
	 * 移动游标位置
	 * 
	 * @param moveToTab
	 */
	private void imageMove(int moveToTab) {
		switch (moveToTab) {
		case 0:
			setBtnStyle(InstitutionsBtn, ServiceBtn);
			break;
		case 1:
			setBtnStyle(ServiceBtn, InstitutionsBtn);
			break;
		}

		// For example, with a width of 1080, moving from tab 0 to tab 1 animates from 0 to 540
		// pixels, and the first move from -1 to tab 1 runs from -540 to 540.
		int startPosition = currenttab * (screenWidth / 2);
		int movetoPosition = moveToTab * (screenWidth / 2);
		TranslateAnimation translateAnimation = new TranslateAnimation(startPosition, movetoPosition, 0, 0);
		// Keeps the bar at its end offset after the animation, because the view's layout position
		// itself never changes.
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(100);
		imageviewOvertab.startAnimation(translateAnimation);
	}

	/**
	 * 改变fragment的位置
	 * 
	 * @param desTab
	 */
	private void changeView(int desTab) {
		mViewPager.setCurrentItem(desTab, true);
	}

	/**
	 * 设置按钮样式
	 * 
	 * @param btn
	 *            设置按钮
	 * @param notBtn
	 *            复位按钮
	 */
	private void setBtnStyle(Button btn, Button notBtn) {
		btn.setTextColor(getResources().getColor(R.color.class_title_color));
		notBtn.setTextColor(getResources().getColor(R.color.class_title_not_color));
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.instruments_lease_platform_back_btn:
			finish();
			break;
		case R.id.instruments_lease_platform_post_btn:
			if (SPFUtils.getLoginState()) {
				// The current page index, 0 or 1, is passed as "flag" so the posting screen knows
				// which list the user was viewing.
				startActivity(new Intent(this, PostEquipmentActivity.class).putExtra("flag", mViewPager.getCurrentItem()));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.instruments_lease_platform_need_btn:
			// The colours change at once, and the indicator moves later, when the pager's scroll
			// settles.
			setBtnStyle(InstitutionsBtn, ServiceBtn);
			changeView(0);
			break;
		case R.id.instruments_lease_platform_offer_btn:
			setBtnStyle(ServiceBtn, InstitutionsBtn);
			changeView(1);
			break;
		}
	}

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
	public void onPageScrollStateChanged(int arg0) {
		// Acting only on SETTLING means the indicator moves once per page change, toward the page
		// the pager is settling on.
		if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
			// Re-settling on the page already shown does not restart the animation.
			if (mViewPager.getCurrentItem() != currenttab) {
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
