/*
 * A six-tab policy browser: a ViewPager of six fragments sits under a horizontally scrolling row
 * of six tab buttons. Each fragment is built from one entry of the "id" int-array extra, and the
 * "flag" extra picks the starting tab. Tapping a button restyles it at once and animates the pager
 * to that page. When the pager settles on a new page, onPageScrollStateChanged updates the title
 * and highlight and scrolls the button row so the matching button stays in view. currenttab
 * remembers the last page handled so repeated settle callbacks do nothing. On KitKat and later the
 * status bar is tinted with the title colour.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.PolicyAffirmFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyFinanceFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyGardenFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyIndustryFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyScienceFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyTalentsFragment;
import cn.com.ralnoren.framework.chj.lib.SystemBarTintManager;
import cn.com.ralnoren.framework.chj.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 政策分类
 */
public class PolicyClassifyActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private Context context;

	/* 返回按钮 */
	private ImageButton backBtn;
	/* 标题 */
	private TextView titleText;
	/* 认定政策按钮 */
	private Button affirmBtn;
	/* 科技政策按钮 */
	private Button scienceBtn;
	/* 产业政策按钮 */
	private Button industryBtn;
	/* 人才政策按钮 */
	private Button talentsBtn;
	/* 金融政策按钮 */
	private Button financeBtn;
	/* 园区政策按钮 */
	private Button gardenBtn;
	/* ViewPager控件 */
	private ViewPager mViewPager;
	/* 最上面布局 */
	private HorizontalScrollView hScroll;

	/* viewPager页面集合 */
	private List<Fragment> fragmentList;
	/**
	 * The list order of these fragments defines the tab indices 0 to 5 (affirm, science, industry,
	 * talents, finance, garden). imageMove and onClick use the same numbering.
	 */
	private PolicyAffirmFragment affirmFragment;
	private PolicyScienceFragment scienceFragment;
	private PolicyIndustryFragment industryFragment;
	private PolicyTalentsFragment talentsFragment;
	private PolicyFinanceFragment financeFragment;
	private PolicyGardenFragment gardenFragment;

	/* viewpager滑动比例 */
	private float horizontalSCbyTo;
	/* 当前页面 */
	private int currenttab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// This must run before setContentView, because the framework rejects feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
		// A translucent status bar with a tint needs API 19, so older devices keep the default
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Tools.setTranslucentStatus(context, true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_color);
		}
		setContentView(R.layout.activity_policy_classify);
		initView();
	}

	/** 初始化View控件 */
	private void initView() {
		// 控件初始化
		affirmBtn = (Button) findViewById(R.id.policy_classify_affirm);
		titleText = (TextView) findViewById(R.id.policy_classify_title);
		scienceBtn = (Button) findViewById(R.id.policy_classify_science);
		industryBtn = (Button) findViewById(R.id.policy_classify_industry);
		talentsBtn = (Button) findViewById(R.id.policy_classify_talents);
		financeBtn = (Button) findViewById(R.id.policy_classify_finance);
		gardenBtn = (Button) findViewById(R.id.policy_classify_garden);
		backBtn = (ImageButton) findViewById(R.id.policy_classify_back_btn);
		mViewPager = (ViewPager) findViewById(R.id.policy_classify_viewpager);
		hScroll = (HorizontalScrollView) findViewById(R.id.policy_classify_horizontal_scroll);

		// 点击监听

		affirmBtn.setOnClickListener(this);
		scienceBtn.setOnClickListener(this);
		industryBtn.setOnClickListener(this);
		talentsBtn.setOnClickListener(this);
		financeBtn.setOnClickListener(this);
		gardenBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);

		// An UNSPECIFIED spec lets the row measure to the full width of all six buttons, not just
		// the screen width.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		hScroll.measure(w, h);
		float width = hScroll.getMeasuredWidth();
		float screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Scroll pixels per tab step. For example, a row 1500 px wide on a 1080 px screen gives
		// (1500 - 1080) / 6 = 70, so tab 5 scrolls to 350.
		horizontalSCbyTo = (width - screenWidth) / 6;
		// The array must exist and hold at least six ids. A null or shorter array throws when the
		// fragments are built just below.
		int[] pid = getIntent().getIntArrayExtra("id");
		// viewPager初始化
		fragmentList = new ArrayList<Fragment>();
		affirmFragment = new PolicyAffirmFragment(pid[0]);
		scienceFragment = new PolicyScienceFragment(pid[1]);
		industryFragment = new PolicyIndustryFragment(pid[2]);
		talentsFragment = new PolicyTalentsFragment(pid[3]);
		financeFragment = new PolicyFinanceFragment(pid[4]);
		gardenFragment = new PolicyGardenFragment(pid[5]);

		fragmentList.add(affirmFragment);
		fragmentList.add(scienceFragment);
		fragmentList.add(industryFragment);
		fragmentList.add(talentsFragment);
		fragmentList.add(financeFragment);
		fragmentList.add(gardenFragment);

		mViewPager.setAdapter(new MyFrageStatePagerAdapter(
				getSupportFragmentManager()));// 适配器
		// A limit of 5 keeps all the other pages alive, so the six fragments are never torn down
		// while swiping.
		mViewPager.setOffscreenPageLimit(5);
		// The default tab is 0. ViewPager clamps an out-of-range index to a valid page.
		changeView(getIntent().getIntExtra("flag", 0));

		// 初始化标题和按钮样式
		imageMove(mViewPager.getCurrentItem());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新滚动到当前页对应的位置
		hScroll.post(new Runnable() {
			@Override
			public void run() {
				// This is posted to the scroll view so it runs after layout, when smoothScrollTo
				// has real sizes to work with.
				imageMove(mViewPager.getCurrentItem());
				// Recording the tab here means the next settle on the same page is skipped in
				// onPageScrollStateChanged.
				currenttab = mViewPager.getCurrentItem();
				// The offset is truncated to whole pixels. Tab 0 always scrolls back to x = 0.
				hScroll.smoothScrollTo((int) (horizontalSCbyTo * currenttab), 0);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Views and fragments are released and an empty layout is set, so this activity holds no
		// more references to the old views.
		super.onDestroy();
		context = null;
		backBtn = null;
		titleText = null;
		affirmBtn = null;
		scienceBtn = null;
		industryBtn = null;
		talentsBtn = null;
		financeBtn = null;
		gardenBtn = null;
		mViewPager = null;
		fragmentList = null;
		affirmFragment = null;
		scienceFragment = null;
		industryFragment = null;
		talentsFragment = null;
		financeFragment = null;
		gardenFragment = null;
		hScroll = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	/**
	 * viewPagerAdapter
	 * 
	 */
	private class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg) {
			// The same pre-built instances are returned each time, so an index maps to a fixed
			// fragment for the activity's whole life.
			return fragmentList.get(arg);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	/**
	 * 根据目标Tab设置标题和按钮样式
	 * 
	 * @param moveToTab
	 *            将要移动的目标Tab
	 */
	private void imageMove(int moveToTab) {
		// Sets the title and highlight for a tab index. Values outside 0 to 5 change nothing. Only
		// the first argument to setBtnStyle matters; the other five are all reset in the same way.
		switch (moveToTab) {
		case 0:
			titleText.setText(getString(R.string.affirm_policy2));
			setBtnStyle(affirmBtn, scienceBtn, industryBtn, talentsBtn,
					financeBtn, gardenBtn);
			break;
		case 1:
			titleText.setText(getString(R.string.science_policy2));
			setBtnStyle(scienceBtn, affirmBtn, industryBtn, talentsBtn,
					financeBtn, gardenBtn);
			break;
		case 2:
			titleText.setText(getString(R.string.industry_policy2));
			setBtnStyle(industryBtn, affirmBtn, scienceBtn, talentsBtn,
					financeBtn, gardenBtn);
			break;
		case 3:
			titleText.setText(getString(R.string.talents_policy2));
			setBtnStyle(talentsBtn, affirmBtn, industryBtn, scienceBtn,
					financeBtn, gardenBtn);
			break;
		case 4:
			titleText.setText(getString(R.string.finace_policy2));
			setBtnStyle(financeBtn, affirmBtn, industryBtn, talentsBtn,
					scienceBtn, gardenBtn);
			break;
		case 5:
			titleText.setText(getString(R.string.garden_policy2));
			setBtnStyle(gardenBtn, affirmBtn, industryBtn, talentsBtn,
					financeBtn, scienceBtn);
			break;
		default:
			break;
		}
	}

	/** 切换到相应页面 */
	private void changeView(int desTab) {
		// Animates to the page. The title and button-row scroll follow later, from
		// onPageScrollStateChanged.
		mViewPager.setCurrentItem(desTab, true);
	}

	/** 设置选中按钮样式并复位其他按钮 */
	private void setBtnStyle(Button btn, Button notBtn, Button notBtn2,
			Button notBtn3, Button notBtn4, Button notBtn5) {
		// The first button gets the selected colour and the others get the unselected colour, so
		// exactly one tab looks active.
		btn.setTextColor(getResources().getColor(R.color.class_title_color));
		notBtn.setTextColor(getResources().getColor(
				R.color.class_title_not_color));
		notBtn2.setTextColor(getResources().getColor(
				R.color.class_title_not_color));
		notBtn3.setTextColor(getResources().getColor(
				R.color.class_title_not_color));
		notBtn4.setTextColor(getResources().getColor(
				R.color.class_title_not_color));
		notBtn5.setTextColor(getResources().getColor(
				R.color.class_title_not_color));
		Drawable drawable = getResources().getDrawable(R.drawable.blue);
		// setCompoundDrawables draws using the drawable's own bounds. Without setBounds the
		// underline would have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn.setCompoundDrawables(null, null, null, drawable);
		// The underline is removed from every other button, so only the selected one shows it.
		notBtn.setCompoundDrawables(null, null, null, null);
		notBtn2.setCompoundDrawables(null, null, null, null);
		notBtn3.setCompoundDrawables(null, null, null, null);
		notBtn4.setCompoundDrawables(null, null, null, null);
		notBtn5.setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void onClick(View v) {
		// Each tab button restyles itself immediately and then changes the page. The title and row
		// scroll update once the pager settles.
		switch (v.getId()) {
		case (R.id.policy_classify_back_btn):
			finish();
			break;
		case (R.id.policy_classify_affirm):
			setBtnStyle(affirmBtn, scienceBtn, industryBtn, talentsBtn,
					financeBtn, gardenBtn);
			changeView(0);
			break;
		case (R.id.policy_classify_science):
			setBtnStyle(scienceBtn, affirmBtn, industryBtn, talentsBtn,
					financeBtn, gardenBtn);
			changeView(1);
			break;
		case (R.id.policy_classify_industry):
			setBtnStyle(industryBtn, scienceBtn, affirmBtn, talentsBtn,
					financeBtn, gardenBtn);
			changeView(2);
			break;
		case (R.id.policy_classify_talents):
			setBtnStyle(talentsBtn, scienceBtn, industryBtn, affirmBtn,
					financeBtn, gardenBtn);
			changeView(3);
			break;
		case (R.id.policy_classify_finance):
			setBtnStyle(financeBtn, scienceBtn, industryBtn, talentsBtn,
					affirmBtn, gardenBtn);
			changeView(4);
			break;
		case (R.id.policy_classify_garden):
			setBtnStyle(gardenBtn, scienceBtn, industryBtn, talentsBtn,
					financeBtn, affirmBtn);
			changeView(5);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Settling fires once a drag or tap-driven move has chosen its target page. Comparing with
		// currenttab restricts the update to a real page change; for example, settling back onto
		// the same tab after a short drag does nothing.
		if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {// 2 为 SCROLL_STATE_SETTLING，只在页面变化时更新
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem != currenttab) {
				imageMove(mViewPager.getCurrentItem());
				currenttab = mViewPager.getCurrentItem();
				// The row scrolls in the same proportional steps as in onResume, so the selected
				// button moves toward view as the tab index grows.
				hScroll.smoothScrollTo((int) (horizontalSCbyTo * currenttab), 0);
			}
		}
	}

	/**
	 * Intentionally empty: all tab updates happen in onPageScrollStateChanged.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Also left empty, because the settle handler already covers page changes.
	 */
	@Override
	public void onPageSelected(int arg0) {
	}

}
