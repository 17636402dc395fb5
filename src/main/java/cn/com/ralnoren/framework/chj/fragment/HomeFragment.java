/*
 * Builds the home screen: a header carousel, an auto-scrolling announcement list, up to three
 * featured activity images and a grid of shortcut buttons that each open another screen.
 * onCreateView binds the views, then starts one background thread that downloads announcements,
 * carousel entries and featured activities, plus two timer threads that post ticks every 2 s and
 * every 5 s. All view changes happen in the main-thread handler, keyed by message code: 0 advances
 * the carousel, 819 builds its pages and dots, 273 scrolls the announcements, 546 installs their
 * titles and 1092 shows the activity images. The counters index and aindex, and the lists filled
 * by the download thread, are shared between those threads and the handler. onDestroy sets handler
 * to null, which ends both timer loops and makes later messages no-ops.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.ActiveActivity;
import cn.com.ralnoren.framework.chj.activity.ActiveDetailsActivity;
import cn.com.ralnoren.framework.chj.activity.AdvisoryCommitteeActivity;
import cn.com.ralnoren.framework.chj.activity.AliCloudActivity;
import cn.com.ralnoren.framework.chj.activity.AnnouncementActivity;
import cn.com.ralnoren.framework.chj.activity.CommonServicePlatformsActivity;
import cn.com.ralnoren.framework.chj.activity.DarkHorseActivity;
import cn.com.ralnoren.framework.chj.activity.FinancingtTerraceActivity;
import cn.com.ralnoren.framework.chj.activity.GardenEnterpriseAssociationActivity;
import cn.com.ralnoren.framework.chj.activity.IntellPropertyTrustActivity;
import cn.com.ralnoren.framework.chj.activity.JoinDevelopmentServicesActivity;
import cn.com.ralnoren.framework.chj.activity.MakerActivity;
import cn.com.ralnoren.framework.chj.activity.NavigationActivity;
import cn.com.ralnoren.framework.chj.activity.NewPolicyActivity;
import cn.com.ralnoren.framework.chj.activity.NotActivity;
import cn.com.ralnoren.framework.chj.activity.SciencePatentApplyActivity;
import cn.com.ralnoren.framework.chj.activity.SearchActivity;
import cn.com.ralnoren.framework.chj.adapter.HomeInnovationAdapter;
import cn.com.ralnoren.framework.chj.adapter.HomeTopPagerAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.Tools;
import cn.com.ralnoren.framework.chj.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach and used for inflating, building intents and reading screen metrics;
	 * onCreateView casts it back to Activity.
	 */
	private Context context;
	/**
	 * index is the carousel page counter: the 2 s timer raises it before each tick, page callbacks
	 * overwrite it, and message 0 wraps it to 0 at vList.size(). aindex counts announcement ticks
	 * and wraps at announcement.length. Both start at -1, so the first tick makes them 0.
	 */
	private int index = -1,aindex = -1;
	private ViewPager mViewPager;										//广告栏循环播放控制
	/**
	 * aList holds at most three featured activities, each with keys stretch_img and id. iList is
	 * the grid's source: four references to one empty map, so the grid gets four entries.
	 */
	private List<Map<String,String>> aList,iList;										//推荐活动图片  
	/**
	 * vList holds the carousel pages and dList the indicator dots; both are appended in carousel
	 * order, so page i and dot i belong to carouselList entry i.
	 */
	private List<ImageView> vList,dList;								//viewpager数据源
	/**
	 * Each entry has keys url, title, type and id; id comes from a different JSON field depending
	 * on type.
	 */
	private List<Map<String,String>> carouselList;								//轮播图数据源
	private HomeInnovationAdapter hiAdapter;
	private ImageButton searchBtn,activeBtn,policyBtn,patentBtn,guestBtn,navigationBtn,infoStatBtn,scienceAssociaBtn,finanServiBtn,spaceBtn,
	expertCommitteeBtn,makerCommunity,joinDevePlatBtn,smallPlatBtn,shangHaiScience;
	private RoundImageView seleActiveBtn1,seleActiveBtn2,seleActiveBtn3;
	private TextView moreText;
	private HomeTopPagerAdapter htpAdapter;
	private FrameLayout vframeLayout;
	private LinearLayout dotLayout,announcmentLayout;
	private GridView iGridView;
	private ListView aListview;
	/**
	 * Created on the first message 546 and reused afterwards; refreshes only call
	 * notifyDataSetChanged.
	 */
	private MyAnnouncementAdapter announAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		seleActiveBtn1 = null;seleActiveBtn2 = null;seleActiveBtn3 = null;makerCommunity = null;
		infoStatBtn = null;finanServiBtn = null;shangHaiScience = null;
		guestBtn = null;smallPlatBtn = null;handler = null;htpAdapter = null;dotLayout = null;spaceBtn = null;
		vframeLayout = null;dList = null;iGridView = null;hiAdapter = null;expertCommitteeBtn = null;iList = null;
		moreText = null;joinDevePlatBtn = null;searchBtn = null;scienceAssociaBtn = null;carouselList = null;
		activeBtn = null;policyBtn = null;patentBtn = null;navigationBtn = null;announcmentLayout = null;
		System.gc();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		// From KitKat on, the root layout is padded at the top by the status-bar height so the
		// content starts below it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			((LinearLayout)view.findViewById(R.id.ll)).setPadding(0, Tools.getStatusHeight((Activity) context), 0, 0);
		}
		// initView must run first, because it creates the lists that getData fills and the views
		// that the handler updates.
		initView(view);
		getData();
		setAnnounView();
		setAdvertView();
		
		return view;
	}

	private void initView(View view) {
		((PullToRefreshLayout)view.findViewById(R.id.home_refresh_view)).setOnRefreshListener(this);
		vframeLayout = (FrameLayout) view.findViewById(R.id.home_top_viewpager_frame);
		mViewPager = (ViewPager) view.findViewById(R.id.home_top_viewpager);
		iGridView = (GridView) view.findViewById(R.id.home_innovation_gridview);
		dotLayout = (LinearLayout) view.findViewById(R.id.home_dot_line);
		moreText = (TextView) view.findViewById(R.id.home_select_more_text_btn);
		searchBtn = (ImageButton) view.findViewById(R.id.home_search_btn);
		aListview = (ListView) view.findViewById(R.id.home_announcement_listview);
		activeBtn = (ImageButton) view.findViewById(R.id.home_classify_active_btn);
		policyBtn = (ImageButton) view.findViewById(R.id.home_classify_policy_btn);
		patentBtn = (ImageButton) view.findViewById(R.id.home_classify_patent_btn);
		guestBtn = (ImageButton) view.findViewById(R.id.home_classify_guest_btn);
		navigationBtn = (ImageButton) view.findViewById(R.id.home_classify_navigation_btn);
		announcmentLayout = (LinearLayout) view.findViewById(R.id.home_announcement_list_btn);
		finanServiBtn = (ImageButton) view.findViewById(R.id.home_financial_services);
		scienceAssociaBtn = (ImageButton) view.findViewById(R.id.home_science_association);
		expertCommitteeBtn = (ImageButton) view.findViewById(R.id.home_experts_committee);
		infoStatBtn = (ImageButton) view.findViewById(R.id.home_info_statistical);
		makerCommunity = (ImageButton) view.findViewById(R.id.home_maker_community);
		spaceBtn = (ImageButton) view.findViewById(R.id.home_space);
		shangHaiScience = (ImageButton) view.findViewById(R.id.home_shanghai_science_service);
		joinDevePlatBtn = (ImageButton) view.findViewById(R.id.home_join_development_service_platform);
		smallPlatBtn = (ImageButton) view.findViewById(R.id.home_join_small_service_platform);
		
		seleActiveBtn1 = (RoundImageView) view.findViewById(R.id.home_select_active_1);
		seleActiveBtn2 = (RoundImageView) view.findViewById(R.id.home_select_active_2);
		seleActiveBtn3 = (RoundImageView) view.findViewById(R.id.home_select_active_3);

		// Neither view takes focus, and the announcement list ignores touch; it moves only through
		// message 273.
		aListview.setFocusable(false);
		aListview.setEnabled(false);
		iGridView.setFocusable(false);
		
		spaceBtn.setOnClickListener(this);
		makerCommunity.setOnClickListener(this);
		finanServiBtn.setOnClickListener(this);
		scienceAssociaBtn.setOnClickListener(this);
		expertCommitteeBtn.setOnClickListener(this);
		infoStatBtn.setOnClickListener(this);
		shangHaiScience.setOnClickListener(this);
		joinDevePlatBtn.setOnClickListener(this);
		activeBtn.setOnClickListener(this);
		policyBtn.setOnClickListener(this);
		patentBtn.setOnClickListener(this);
		guestBtn.setOnClickListener(this);
		navigationBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		moreText.setOnClickListener(this);
		seleActiveBtn1.setOnClickListener(this);
		seleActiveBtn2.setOnClickListener(this);
		seleActiveBtn3.setOnClickListener(this);
		announcmentLayout.setOnClickListener(this);
		smallPlatBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		
		iGridView.setOnItemClickListener(this);
		carouselList = new ArrayList<>();
		vList = new ArrayList<>();
		dList = new ArrayList<>();
		iList = new ArrayList<>();
		aList = new ArrayList<>();
		
		// Keeps the carousel at a 750:335 aspect ratio of the screen width. For example, a width
		// of 1080 px gives 1080 / 750 * 335 = 482.4, so the height is 482.
		float height = (context.getResources().getDisplayMetrics().widthPixels / 750f) * 335f;
		vframeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height));
		// Four entries are added so the grid lays out four cells. onItemClick handles positions 0
		// to 3.
		Map<String, String> m = new HashMap<>();
		iList.add(m);
		iList.add(m);
		iList.add(m);
		iList.add(m);
		hiAdapter = new HomeInnovationAdapter(context, iList);
		iGridView.setAdapter(hiAdapter);
		// The grid height is set after the adapter is attached, because it is measured from the
		// adapter's children.
		Tools.setGridViewHeightBasedOnChildren(context,iGridView,2,0);
	}

	/**
	 * Raises index before each 2 s sleep, then posts message 0. For example, the first pass moves
	 * index from -1 to 0, and after 2 s the handler shows page 0.
	 */
	private void setAdvertView(){
		new Thread(){
			public void run() {
				try {
					while (handler != null) {
						index ++;
						sleep(2000);
						// Checked on each tick because onDestroy sets handler to null. After that
						// the loop ends and posts nothing.
						if(handler != null)
						handler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Same loop as setAdvertView but every 5 s. It raises aindex and posts 273, which scrolls the
	 * announcement list one row.
	 */
	private void setAnnounView(){
		new Thread(){
			public void run() {
				try {
					
					while (handler != null) {
						aindex ++;
						sleep(5000);
						if(handler != null)
						handler.sendEmptyMessage(273);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	//存放公告栏内容  数组
	private String[] announcement;
	/**
	 * Runs three GETs in order on one thread inside a single try. An exception at any step skips
	 * every later step; for example, bad announcement JSON means no carousel and no featured
	 * activities. Lists are filled on this thread and read by the handler only after the matching
	 * message is posted.
	 */
	private void getData() {
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String content = HttpUtils.getStringHttpClientGet(MyURL.HOME_ANNOUNCEMENT);
					JSONObject js = new JSONObject(content);
					JSONArray array = js.getJSONArray("newses");
					// Sized to the feed, so an empty "newses" array yields an empty title array
					// and an empty list.
					String[] titles = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						JSONObject j = array.getJSONObject(i);
						titles[i] = j.getString("title");
					}
					// Message 546 hands the whole array to announcement on the main thread, then
					// attaches the announcement adapter or refreshes it.
					handler.obtainMessage(546, titles).sendToTarget();

					//加载轮播图
					String carousel = HttpUtils.getStringHttpClientGet(MyURL.HOME_CAROUSEL);
					JSONObject cjs = new JSONObject(carousel);
					// When status is false or missing, nothing is added and message 819 is not
					// sent, so the carousel keeps its previous pages.
					if(cjs.optBoolean("status")){
						JSONArray cArray = cjs.optJSONArray("carousels");
						for (int i = 0; i < cArray.length(); i++) {
							JSONObject cj = cArray.optJSONObject(i);
							Map<String, String> m = new HashMap<>();
							m.put("url", cj.optString("url"));
							m.put("title", cj.optString("title"));
							m.put("type", cj.optString("type"));
							// The id depends on the type: type 2 uses content, type 1 uses
							// type_url and type 0 uses stretch_id. Any other type leaves id unset.
							if(cj.optInt("type") == 2){
								m.put("id", cj.optString("content"));
							}else if(cj.optInt("type") == 1){
								m.put("id", cj.optString("type_url"));
							}else if(cj.optInt("type") == 0){
								m.put("id", cj.optString("stretch_id"));
							}
							carouselList.add(m);
						}
						handler.sendEmptyMessage(819);
					}
					
					//推荐活动
					String contentActive = HttpUtils.getStringHttpClientGet(MyURL.PREP_STRETCH("3", 1, ""));
					JSONObject jac = new JSONObject(contentActive);
					JSONArray arrayActive = jac.optJSONArray("prepStretchs");
					if(arrayActive != null){
						// Takes at most the first three entries, one per featured image button.
						for (int i = 0; i < arrayActive.length() && i < 3; i++) {
							JSONObject jae = arrayActive.getJSONObject(i);
							Map<String, String> m = new HashMap<>();
							m.put("stretch_img", jae.getString("stretch_img"));
							m.put("id", jae.getString("id"));
							aList.add(m);
							
						}
					}
					// Posted even when prepStretchs is missing. aList is then empty and message
					// 1092 shows no images.
					handler.sendEmptyMessage(1092);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		switch (arg0) {
		case ViewPager.SCROLL_STATE_SETTLING://用户手动控制viewpage完成
			if(mViewPager.getCurrentItem() > index){
				index ++;
			}else{
				index --;
			}
			break;
		}
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		index = position;
		for (int i = 0; i < dList.size(); i++) {
			if(i == mViewPager.getCurrentItem()){
			dList.get(i).setImageResource(R.drawable.home_dot_focus_11);
			}else{
			dList.get(i).setImageResource(R.drawable.home_dot_not_focus_09);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.home_search_btn:
			it = new Intent(context,SearchActivity.class);
			break;
		case R.id.home_classify_policy_btn:
			it = new Intent(context,NewPolicyActivity.class);
			break;
		case R.id.home_classify_active_btn:
			it = new Intent(context, ActiveActivity.class);
			break;
		case R.id.home_classify_patent_btn:
			it = new Intent(context, SciencePatentApplyActivity.class);
			break;
		case R.id.home_classify_guest_btn:
			it = new Intent(context, MakerActivity.class);
			break;
		case R.id.home_classify_navigation_btn:
			it = new Intent(context,NavigationActivity.class);
			break;
		case R.id.home_announcement_list_btn:
			it = new Intent(context, AnnouncementActivity.class);
			break;
		case R.id.home_financial_services:
			it = new Intent(context, FinancingtTerraceActivity.class);
			break;
		case R.id.home_experts_committee:
			it = new Intent(context, AdvisoryCommitteeActivity.class);
			break;
		case R.id.home_science_association:
			it = new Intent(context, GardenEnterpriseAssociationActivity.class)
								.putExtra("title", getString(R.string.science_city_enterprise_association));
			break;
		case R.id.home_info_statistical:
			it = new Intent(context, GardenEnterpriseAssociationActivity.class)
					.putExtra("title", getString(R.string.information_statistics));
			break;
		case R.id.home_maker_community:
			it = new Intent(context, NotActivity.class).putExtra("title", "创客社区");
			break;
		case R.id.home_shanghai_science_service:
			it = new Intent(context, GardenEnterpriseAssociationActivity.class)
						.putExtra("title", getString(R.string.shanghai_science_service));
			break;
		case R.id.home_join_development_service_platform:
			it = new Intent(context, JoinDevelopmentServicesActivity.class);
			break;
		case R.id.home_join_small_service_platform:
			it = new Intent(context, CommonServicePlatformsActivity.class);
			break;
		case R.id.home_select_more_text_btn:
			it = new Intent(context, ActiveActivity.class).putExtra("stretchTypeId", "3");
			break;
		case R.id.home_select_active_1:
			it = new Intent(context, ActiveDetailsActivity.class).putExtra("id", aList.get(0).get("id"))
					.putExtra("stretchId", "3");
			break;
		case R.id.home_select_active_2:
			it = new Intent(context, ActiveDetailsActivity.class).putExtra("id", aList.get(1).get("id"))
					.putExtra("stretchId", "3");
			break;
		case R.id.home_select_active_3:
			it = new Intent(context, ActiveDetailsActivity.class).putExtra("id", aList.get(2).get("id"))
					.putExtra("stretchId", "3");
			break;
		case R.id.home_space:
			it = new Intent(context, NotActivity.class).putExtra("title", "空间");
			break;
		default:
			break;
		}
		if(it != null){
			startActivity(it);
		}
	}
	/**
	 * Lists the announcement titles. getView inflates a new row on every call without reusing
	 * convertView, and tapping any row opens the announcement screen.
	 */
	private class MyAnnouncementAdapter extends BaseAdapter{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_list_home_announcement, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			if(announcement != null){
				tv.setText(announcement[position]);
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, AnnouncementActivity.class));
				}
			});
			return view;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return announcement == null ?  null : announcement[position];
		}
		@Override
		public int getCount() {
			
			return announcement == null ? 0 : announcement.length;
		}
		
	}
	/**
	 * Created with the fragment on the main thread, so every case below runs there. The field is
	 * volatile because both timer threads read it as their stop condition.
	 */
	private volatile Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message queued before onDestroy arrives after the views are cleared: it is dropped.
			if(handler == null)
			return;
			switch (msg.what) {
			case 0://viewpage计时
				// Wraps the carousel. With three pages, index 3 goes back to page 0.
				if(index >= vList.size()){
					index = 0;
				}
				mViewPager.setCurrentItem(index);
				break;
			case 819://轮播图handler
				// Each carousel entry adds a one-space TextView as a spacer followed by a dot. The
				// dot row is cleared first, but vList and dList are only appended here; onRefresh
				// is where they are emptied.
				dotLayout.removeAllViews();
				for (int i = 0; i < carouselList.size(); i++) {
					ImageView iv = new ImageView(context);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageView dot = new ImageView(context);
					dot.setImageResource(R.drawable.home_dot_not_focus_09);
					TextView tv = new TextView(context);
					tv.setText(" ");
					vList.add(iv);
					dList.add(dot);
					dotLayout.addView(tv);
					dotLayout.addView(dot);
				}
				
				// The pager adapter is built once from the shared lists; later loads fill those
				// same lists and only notify it.
				if(htpAdapter == null){
					htpAdapter = new HomeTopPagerAdapter(context, vList, dList, carouselList);
					mViewPager.setAdapter(htpAdapter);
				}else{
					htpAdapter.notifyDataSetChanged();
				}
				break;
			case 273://公告栏计时
				// Once aindex has passed the last title, jumps back to the top. Otherwise it
				// scrolls 30 dp plus one pixel over 1000 ms. With four titles, ticks at aindex 0
				// to 3 scroll, and aindex 4 resets to 0. While announcement is null, the scroll
				// branch runs.
				if(announcement != null && aindex >= announcement.length){
					aindex = 0;
					aListview.setSelection(aindex);
				}else{
					aListview.smoothScrollBy(Tools.dip2px(context, 30)+1, 1000);
				}
				
				break;
			case 546:
				// The title array built by getData is passed as the message object.
				announcement = (String[]) msg.obj;
				if(announAdapter == null){
					announAdapter = new MyAnnouncementAdapter();
					aListview.setAdapter(announAdapter);
				}else{
					announAdapter.notifyDataSetChanged();
				}
				
				break;
			case 1092:
				// Shows and enables only as many image buttons as there are activities: three for
				// 3 or more, two for 2, one for 1. The rest stay hidden.
				if(aList.size() > 2){
					seleActiveBtn1.setVisibility(View.VISIBLE);
					seleActiveBtn2.setVisibility(View.VISIBLE);
					seleActiveBtn3.setVisibility(View.VISIBLE);
					seleActiveBtn1.setClickable(true);
					seleActiveBtn2.setClickable(true);
					seleActiveBtn3.setClickable(true);
					ImageLoader.getInstance().displayImage(MyURL.HEAD_URL+aList.get(0).get("stretch_img"), seleActiveBtn1);
					ImageLoader.getInstance().displayImage(MyURL.HEAD_URL+aList.get(1).get("stretch_img"), seleActiveBtn2);
					ImageLoader.getInstance().displayImage(MyURL.HEAD_URL+aList.get(2).get("stretch_img"), seleActiveBtn3);
				}else if(aList.size() > 1){
					seleActiveBtn1.setVisibility(View.VISIBLE);
					seleActiveBtn2.setVisibility(View.VISIBLE);
					seleActiveBtn1.setClickable(true);
					seleActiveBtn2.setClickable(true);
					ImageLoader.getInstance().displayImage(MyURL.HEAD_URL+aList.get(0).get("stretch_img"), seleActiveBtn1);
					ImageLoader.getInstance().displayImage(MyURL.HEAD_URL+aList.get(1).get("stretch_img"), seleActiveBtn2);
				}else if(aList.size() > 0){
					seleActiveBtn1.setClickable(true);
					seleActiveBtn1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(MyURL.HEAD_URL+aList.get(0).get("stretch_img"), seleActiveBtn1);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Waits 800 ms on the main thread, then clears the lists, hides the featured images and
		// starts a new download. Both adapters are notified only when both exist.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The fragment may have been destroyed during the 800 ms wait.
				if(handler == null)
				return;
				vList.clear();dList.clear();aList.clear();carouselList.clear();
				// The featured activities hide with their list, until message 1092 shows the reloaded ones.
				seleActiveBtn1.setVisibility(View.GONE);seleActiveBtn2.setVisibility(View.GONE);seleActiveBtn3.setVisibility(View.GONE);
				if(htpAdapter != null && announAdapter != null){
					htpAdapter.notifyDataSetChanged();
					announAdapter.notifyDataSetChanged();
				}
				getData();
				// Reports success right away, before the restarted download has finished.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = null;
		switch (position) {
		case 0:
			it = new Intent(context, IntellPropertyTrustActivity.class).putExtra("title", getString(R.string.g60_corridor_policy));
			break;
		case 1:
			it = new Intent(context, IntellPropertyTrustActivity.class).putExtra("title", getString(R.string.lesson_info_detail));
			break;
		case 2:
			it = new Intent(context, DarkHorseActivity.class);
			break;
		case 3:
			it = new Intent(context, AliCloudActivity.class);
	
			break;
		}
		if(it != null){
			startActivity(it);
		}
	}
	
}
