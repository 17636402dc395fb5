/*
 * Shows three patent-funding pages in a ViewPager whose content depends on type ids fetched from
 * the server. onCreate tints the status bar, wires the views and issues the type request. On
 * success, the first three ids each go to one fragment and the pager adapter is installed. Tab
 * clicks recolor the buttons and scroll the pager. When a scroll settles, the underline indicator
 * slides to the new page and currenttab is updated. A network error shows the load-failure layout,
 * whose reload handler repeats the request.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.fragment.GardenPatentFundingFragment;
import cn.com.ralnoren.framework.chj.fragment.SHPatentFundingFragment;
import cn.com.ralnoren.framework.chj.fragment.SJPatentFundingFragment;
import cn.com.ralnoren.framework.chj.lib.SystemBarTintManager;
import cn.com.ralnoren.framework.chj.utils.Tools;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 专利补贴
 * 
 */
public class PatentSubsidizeActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * The three tab buttons map to pager positions 0, 1 and 2 in this order, both in onClick and
	 * in imageMove.
	 */
	private Button SHFundingBtn, SJFundingBtn, gardenFundingBtn;// 上海专利资助
																// 松江专利资助
	private ImageButton backBtn; // 专利补贴 首页返回键
	/**
	 * Used only divided by three, which gives the indicator width and the offset of each tab.
	 */
	private int screenWidth; // 屏幕的宽度
	private ViewPager mViewPager; // 专利补贴 上海 专利资助 松江专利资助 viewpager
	private List<Fragment> fragmentList; // fragement 容器
	private SHPatentFundingFragment shpFragment; // 上海专利fragement
	private SJPatentFundingFragment sjpFragment; // 松江专利fragement
	private GardenPatentFundingFragment gpFragment; // 园区专利fragement
	/**
	 * -1 means no page has settled yet, so the first animation starts one tab width left of the
	 * screen; for example, with a width of 1080 it starts at -360.
	 */
	private int currenttab = -1; // 当前点击的tab
	private ImageView imageviewOvertab; // 放着图片的ImageView
	/**
	 * Filled in the server's order; only the first three entries are used.
	 */
	private String[] typeID; // 专利类型id
	private RequestQueue mQueue; // 请求队列
	private Context context;
	/**
	 * Shown by the error listener and hidden as soon as any response arrives.
	 */
	private LinearLayout loadFailure;

	/**
	 * 设置状态栏全透明
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must run before setContentView, otherwise Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this); // 栈管理 添加进去
		// The translucent status bar and tint need API 19 (KITKAT) or later, so older devices keep
		// the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 5.0 - 4.4
																	// 状态栏颜色
			Tools.setTranslucentStatus(context, true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_color);
		} // 以上为 5.0 - 4.4 的 沉浸状态栏显示

		// The layout has to be set before initView, because initView looks up every widget with
		// findViewById.
		setContentView(R.layout.activity_patent_subsidize);
		initView();
		// The fragments are not built here; they are created only after the type ids arrive in
		// getPatentType.
		getPatentType(); // 得到专利补类型 成功 就走 类型初始化
	}

	/**
	 * @function 加载失败 点击重新加载
	 * @attr
	 * @return void
	 * @param v
	 */
	public void loadAfreshClick(View v) {
		// Repeats the same request; another successful response rebuilds the fragments and
		// replaces the adapter.
		getPatentType(); // 重新加载
	}

	/**
	 * @Description 重新设置View为空 回收内存
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		backBtn = null;
		SHFundingBtn = null;
		SJFundingBtn = null;
		gardenFundingBtn = null;
		mViewPager = null;
		fragmentList = null;
		shpFragment = null;
		sjpFragment = null;
		gpFragment = null;
		imageviewOvertab = null;
		typeID = null;
		// Stops the queue's dispatchers before the field is cleared, so no further queued requests
		// are processed.
		mQueue.stop();
		mQueue = null;
		loadFailure = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	/**
	 * @function 初始化View
	 * @attr
	 * @return void
	 */
	private void initView() {
		loadFailure = (LinearLayout) findViewById(R.id.load_failure_layout);
		SHFundingBtn = (Button) findViewById(R.id.patent_subsidize_shanghai_funding);
		SJFundingBtn = (Button) findViewById(R.id.patent_subsidize_songjiang_funding);
		gardenFundingBtn = (Button) findViewById(R.id.patent_subsidize_garden_funding);
		imageviewOvertab = (ImageView) findViewById(R.id.patent_subsidize_imgv_overtab);
		mViewPager = (ViewPager) findViewById(R.id.patent_subsidize_viewpager);
		backBtn = (ImageButton) findViewById(R.id.patent_subsidize_back_btn);

		// 先 给按钮 监听 返回监听
		SHFundingBtn.setOnClickListener(this);
		SJFundingBtn.setOnClickListener(this);
		gardenFundingBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);

		// This queue serves every getPatentType call and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(context);
		screenWidth = getResources().getDisplayMetrics().widthPixels; // 得到屏幕的宽度
		SHFundingBtn.measure(0, 0); // 测绘出来这个button 按钮的宽和高
		// The indicator is one third of the screen wide and 2 px high; for example, a 1080 px
		// screen gives 360 x 2.
		imageviewOvertab.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3, 2)); // 传递参数给下标图片
	}

	/**
	 * 图片移动
	 * 
	 * @param moveToTab
	 *            点击 viewpager 的那个item
	 */
	private void imageMove(int moveToTab) {

		// 直接根据点击 相应的tab 设置相应的字体颜色
		switch (moveToTab) {
		// The selected tab gets the highlight color and the other two get the dimmed color.
		case 0:
			setBtnStyle(SHFundingBtn, SJFundingBtn, gardenFundingBtn);
			break;
		case 1:
			setBtnStyle(SJFundingBtn, SHFundingBtn, gardenFundingBtn);
			break;
		case 2:
			setBtnStyle(gardenFundingBtn, SJFundingBtn, SHFundingBtn);
			break;
		}

		// Both ends are tab index times the integer third of the width; for example, width 1080
		// moving from tab 0 to tab 2 animates from 0 to 720.
		int startPosition = currenttab * (screenWidth / 3); // 开始位置
		int movetoPosition = moveToTab * (screenWidth / 3); // 结束位置
		TranslateAnimation translateAnimation = new TranslateAnimation(
				startPosition, movetoPosition, 0, 0); // 平移动画
		translateAnimation.setFillAfter(true); // 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		translateAnimation.setDuration(100); // 动画时间
		imageviewOvertab.startAnimation(translateAnimation); // 从开始到结束 。位置都在那

	}

	/**
	 * Viewpager 切换 view
	 * 
	 * @param desTab
	 * 
	 */
	private void changeView(int desTab) {
		// Smooth scrolling passes through the SETTLING state, so onPageScrollStateChanged also
		// moves the indicator after a tab click.
		mViewPager.setCurrentItem(desTab, true);
	}

	/**
	 * <br>
	 * Title:设置button样式
	 */
	private void setBtnStyle(Button btn, Button notBtn, Button notBtn2) {

		// Only the first argument is highlighted; the order of the other two does not matter.
		btn.setTextColor(getResources().getColor(R.color.class_title_color));
		notBtn.setTextColor(getResources().getColor(
				R.color.class_title_not_color));
		notBtn2.setTextColor(getResources().getColor(
				R.color.class_title_not_color));

	}

	/**
	 * 按钮的监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Dispatches on the id of the clicked view: the back button or one of the three tabs.
		case R.id.patent_subsidize_back_btn: // 返回项
			finish();
			break;
		case R.id.patent_subsidize_shanghai_funding:
			// Colors change at once on click; imageMove sets the same colors again when the page
			// settles.
			setBtnStyle(SHFundingBtn, SJFundingBtn, gardenFundingBtn);
			changeView(0);
			break;
		case R.id.patent_subsidize_songjiang_funding:
			setBtnStyle(SJFundingBtn, SHFundingBtn, gardenFundingBtn);
			changeView(1);
			break;
		case R.id.patent_subsidize_garden_funding:
			setBtnStyle(gardenFundingBtn, SJFundingBtn, SHFundingBtn);
			changeView(2);
			break;
		}
	}

	/**
	 * @function 得到专利类型
	 * @attr
	 * @return void
	 */
	private void getPatentType() {
		// A URL-only StringRequest is sent as a GET.
		StringRequest stringRequest = new StringRequest(
				MyURL.PATENT_SUNSIDIZE_TYPE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Hidden before parsing, so a response that fails to parse still
							// leaves the failure layout hidden.
							loadFailure.setVisibility(View.GONE);
							JSONObject json = new JSONObject(response);
							JSONArray array = json
									.getJSONArray("patentGrantTypes");
							// The array is sized to the server list; a missing "id" makes
							// getString throw, and the catch below then skips the fragment setup.
							typeID = new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								JSONObject j = array.getJSONObject(i);
								typeID[i] = j.getString("id");
							}
							// With fewer than three ids no adapter is set and the pager stays
							// empty; any ids after the third are ignored.
							if (typeID.length >= 3) {
								// 初始化 fragement 依托 viewpager
								fragmentList = new ArrayList<Fragment>();
								// Ids go to the fragments by position: typeID[0], [1] and [2] feed
								// pages 0, 1 and 2.
								shpFragment = new SHPatentFundingFragment(
										typeID[0]);
								sjpFragment = new SJPatentFundingFragment(
										typeID[1]);
								gpFragment = new GardenPatentFundingFragment(
										typeID[2]);

								// The order of these adds fixes the page order that the tab
								// indices assume.
								fragmentList.add(shpFragment);
								fragmentList.add(sjpFragment);
								fragmentList.add(gpFragment);

								mViewPager
										.setAdapter(new MyFrageStatePagerAdapter(
												getSupportFragmentManager()));
								// With three pages, a limit of 2 keeps both neighbors of any page
								// alive, so no fragment is torn down while swiping.
								mViewPager.setOffscreenPageLimit(2); // 一下 的所有 视图
																		// 都存起来
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d("TAG", response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The null check covers a response that arrives after onDestroy has
						// cleared the field.
						Log.e("TAG", error.getMessage(), error);
						if (loadFailure != null)
							loadFailure.setVisibility(View.VISIBLE);
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * viewpager 的滑动状态
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// Only the settling state is handled; currenttab is updated after imageMove so that the
		// animation starts from the old tab.
		if (state == ViewPager.SCROLL_STATE_SETTLING) { // 滑动即将停止
			if (mViewPager.getCurrentItem() != currenttab) {
				imageMove(mViewPager.getCurrentItem());
				currenttab = mViewPager.getCurrentItem();
			}
		}
	}

	/**
	 * The indicator is driven only by scroll-state changes; this callback and onPageSelected do
	 * nothing.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * Returns the prebuilt fragments from fragmentList instead of creating new instances.
	 */
	private class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter { // 懒加载
																				// 适配器
		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			// The count follows fragmentList, which holds three entries once the adapter is set.
			return fragmentList.size();
		}
	}
}
