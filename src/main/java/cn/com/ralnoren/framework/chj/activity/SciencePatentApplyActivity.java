/*
 * Shows a two-tab pager holding an institutions fragment and a service fragment. Tapping a tab
 * button recolors both buttons and smooth-scrolls the pager. When a scroll settles on a new page,
 * imageMove slides a 2 px indicator bar, half the screen wide, from the old tab to the new one.
 * currenttab records where the indicator sits and is shared between the scroll listener and
 * imageMove. The status bar is tinted on KitKat and newer.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.ScienceInstitutionsFragment;
import cn.com.ralnoren.framework.chj.fragment.ScienceServiceFragment;
import cn.com.ralnoren.framework.chj.lib.SystemBarTintManager;
import cn.com.ralnoren.framework.chj.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class SciencePatentApplyActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

	private Button InstitutionsBtn,ServiceBtn;
	private ImageButton backBtn;
	private ImageView imageviewOvertab;
	/**
	 * currenttab starts at -1, so the first move animates from -screenWidth/2. With a 1080 px
	 * screen, a first settle on tab 1 slides the bar from -540 to 540.
	 */
	private int screenWidth,currenttab = -1;
	private List<Fragment> fragmentList; 
	private ViewPager mViewPager;
	private ScienceInstitutionsFragment institutionsFragment;
	private ScienceServiceFragment serviceFragment;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// requestWindowFeature has to come before setContentView below, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		MyApplication.getInstance().addActivity(this);

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Tools.setTranslucentStatus(context, true);
			// Tint manager colors the status bar area that the translucent flag exposes.
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_color);// 通知栏所需颜色
		}
		
		setContentView(R.layout.activity_science_patent_apply);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		backBtn= null;
		InstitutionsBtn= null;
		ServiceBtn= null;
		mViewPager= null;
		fragmentList = null;
		institutionsFragment = null;
		serviceFragment = null;
		imageviewOvertab = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
	
	private void initView() {
		InstitutionsBtn = (Button) findViewById(R.id.science_patent_apply_institutions);
		ServiceBtn = (Button) findViewById(R.id.science_patent_apply_service);
		backBtn = (ImageButton) findViewById(R.id.science_patent_apply_back_btn);
		imageviewOvertab = (ImageView) findViewById(R.id.science_patent_apply_imgv_overtab);
		mViewPager = (ViewPager) findViewById(R.id.science_patent_apply_viewpager);
		//设置监听
		InstitutionsBtn.setOnClickListener(this);
		ServiceBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		//创建适配器要用的集合
		fragmentList = new ArrayList<Fragment>();
		//创建fragment实例
		institutionsFragment = new ScienceInstitutionsFragment();
		serviceFragment = new ScienceServiceFragment();  //科技服务
		
		//将fragment实例添加到集合
		fragmentList.add(institutionsFragment);
		fragmentList.add(serviceFragment);

		//获取屏幕的宽度
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		//计算控件的尺寸
		InstitutionsBtn.measure(0, 0);
		// Width is screenWidth / 2 because there are exactly two tabs, so each tab's offset is
		// index times half the screen.
		imageviewOvertab.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, 2));
		
		//设置适配器
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
	}
	/**
	 * Recolors the buttons, then animates from currenttab's offset to the target tab's offset.
	 * This relies on currenttab still holding the old tab, so callers must update it afterwards.
	 */
	private void imageMove(int moveToTab){
		switch (moveToTab) {
		case 0:
			setBtnStyle(InstitutionsBtn, ServiceBtn);
			break;
		case 1:
			setBtnStyle(ServiceBtn, InstitutionsBtn);
			break;
		}
		int startPosition = currenttab * (screenWidth/2);//移动的起始位置
		int movetoPosition = moveToTab * (screenWidth/2);//移动的目标位置
		TranslateAnimation translateAnimation = new TranslateAnimation(startPosition,movetoPosition,0,0);//参数1和2是横坐标起始位置和目标位置,后面是y轴的起始位置和目标位置
		// The animation does not move the view's layout position, so fillAfter is what keeps the
		// bar drawn under the new tab.
		translateAnimation.setFillAfter(true);//让图片停留在目标的位置
		translateAnimation.setDuration(100);
		imageviewOvertab.startAnimation(translateAnimation);//添加动画效果
	}
	
	/**
	 * 切换ViewPager 
	 */
	private void changeView(int desTab){
		// A smooth scroll passes through SETTLING, which is the state that moves the indicator in
		// onPageScrollStateChanged.
		mViewPager.setCurrentItem(desTab, true);
	}
	/**
	 * 切换时修改按钮样式
	 */
	private void setBtnStyle(Button btn,Button notBtn)
	{
		btn.setTextColor(getResources().getColor(R.color.class_title_color));
		notBtn.setTextColor(getResources().getColor(R.color.class_title_not_color));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.science_patent_apply_back_btn:
			finish();
			break;
		case R.id.science_patent_apply_institutions:
			// The button color changes at once here; imageMove sets the same colors again when the
			// scroll settles.
			setBtnStyle(InstitutionsBtn, ServiceBtn);
			changeView(0);
			break;
		case R.id.science_patent_apply_service:
			setBtnStyle(ServiceBtn, InstitutionsBtn);
			changeView(1);
			break;
		}
	}
	// ViewPager适配器
	private class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the two fragments created in initView rather than new instances, so getCount
			// is 2.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// The indicator follows the page only when a scroll enters SETTLING and lands on a page
		// other than currenttab.
		if(state == ViewPager.SCROLL_STATE_SETTLING){
			int currentItem = mViewPager.getCurrentItem();
			if(currentItem!=currenttab){
				// imageMove runs before currenttab is updated so that it can read the start
				// position.
				imageMove(mViewPager.getCurrentItem());
				currenttab = mViewPager.getCurrentItem();
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int arg0) {}
}
