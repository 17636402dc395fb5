/*
 * Shows a zoomable plan image in a one-page pager and a right-side drawer of stations fetched from
 * the server, then passes the chosen stations on to ApplyCourseActivity. The integer extra "flag"
 * picks both the image and the URL and JSON key pair: 1 uses one set, and any other value,
 * including a missing extra that defaults to 0, uses the other. onCreate builds the views and
 * starts one Volley request, whose response fills list, the list a DrawerMenuAdapter shows.
 * stationClick later reads the selection back from DrawerMenuAdapter's static mList and sList.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.DrawerMenuAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;
import cn.com.ralnoren.framework.chj.view.BitmapUtils;
import cn.com.ralnoren.framework.chj.view.ZoomImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//岗位信息界面
public class StationActivity extends BaseActivity
{
	private RequestQueue mQueue;//Volley框架请求队列
	private DrawerLayout mLayout;
	private DrawerMenuAdapter adapter;
	private ListView listView;
	private ViewPager mViewPager;
	/**
	 * One-slot array that sizes the pager: getCount returns its length, so there is exactly one
	 * page. instantiateItem stores each new view at its position so that destroyItem can remove
	 * the same view.
	 */
	private ZoomImageView[] mImageViews = new ZoomImageView[1];

	/**
	 * Parsed rows are appended to tmpList, then copied into list, which is the list handed to the
	 * drawer adapter.
	 */
	private List<Map<String, String>> list;
	private List<Map<String, String>> tmpList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station);
		// From KitKat on, the root layout gets top padding equal to the status bar height reported
		// by Tools.getStatusHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.ll);
			layout.setPadding(0, Tools.getStatusHeight(this), 0, 0);
		}
		initView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mLayout = null;
		mViewPager = null;
		mImageViews = null;
		listView = null;
		adapter = null;
		list = null;
		tmpList = null;
		// Stops the Volley dispatchers; this must run before mQueue is set to null.
		mQueue.stop();
		mQueue = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	private void initView()
	{
		mLayout = (DrawerLayout) findViewById(R.id.station_drawer_layout);
		listView = (ListView) findViewById(R.id.station_drawer_listview);
		mViewPager = (ViewPager) findViewById(R.id.station_viewpager);
		mViewPager.setAdapter(new PagerAdapter()
		{

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				ZoomImageView imageView = new ZoomImageView(StationActivity.this);
				Bitmap bitmap;
				// Same flag test as in initView, so the image always matches the station set that
				// was requested.
				if (getIntent().getIntExtra("flag", 0) == 1)
				{
					bitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.heima_station_image_02, 400, 400);
				} else
				{
					bitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.common_location_map3, 400, 400);
				}
				imageView.setImageBitmap(bitmap);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				container.addView(imageView);
				mImageViews[position] = imageView;
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView(mImageViews[position]);
			}

			@Override
			public int getCount()
			{
				return mImageViews.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}
		});

		list = new ArrayList<>();
		tmpList = new ArrayList<>();
		// With the drawer locked closed a swipe cannot open it; it opens only through the
		// openDrawer call for the station_screen button.
		mLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mQueue = Volley.newRequestQueue(this);

		// The JSON key must name the array in that URL's response; getData reads only that key.
		if (getIntent().getIntExtra("flag", 0) == 1)
		{
			getData(MyURL.COMMON_WORK_PLACE, "work_places");
		} else
		{
			getData(MyURL.COMMON_ALI_WORK_PLACE, "ali_work_places");
		}
	}

	public void stationClick(View v)
	{
		switch (v.getId())
		{
		case R.id.station_back_btn:
			finish();
			break;
		// 点击筛选按钮打开右侧筛选布局
		case R.id.station_screen:
			mLayout.openDrawer(Gravity.RIGHT);
			break;
		// 在筛选布局内点击取消按钮，关闭布局
		case R.id.station_drawer_cancle_btn:
			mLayout.closeDrawers();
			break;
		// 在筛选布局内点击确定按钮，关闭布局并进入申请页面
		case R.id.station_drawer_confirm_btn:
			String strId = "";
			String strName = "";
			// Joins the selected ids and names into comma-separated strings, skipping null slots;
			// sList is indexed in step with mList. Example: mList [5, null, 9] and sList [A, B, C]
			// give strId "5,9," and strName "A,C,", trailing comma kept.
			if (DrawerMenuAdapter.mList != null)
			{
				for (int i = 0; i < DrawerMenuAdapter.mList.size(); i++)
				{
					if (DrawerMenuAdapter.mList.get(i) != null)
					{
						strId = strId + DrawerMenuAdapter.mList.get(i) + ",";
						strName = strName + DrawerMenuAdapter.sList.get(i) + ",";
					}
				}
			}
			// An empty strId means no slot was selected, so the prompt is shown and the drawer
			// stays open.
			if (!TextUtils.isEmpty(strId))
			{
				mLayout.closeDrawers();
				// flag is forwarded so the next screen knows which station set these ids come
				// from.
				startActivity(new Intent(this, ApplyCourseActivity.class).putExtra("title", getString(R.string.apply_station)).putExtra("id", strId).putExtra("name", strName).putExtra("flag", getIntent().getIntExtra("flag", 0)));
			} else
			{
				T.showShort(this, "请选择工位号");
			}
			break;
		}
	}

	private void getData(String url, final String jsonArrayKey)
	{
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				try
				{
					JSONObject json = new JSONObject(response);
					// optJSONArray returns null when the key is missing or is not an array; list
					// is then still cleared and refilled, so the adapter is built even with no
					// rows.
					JSONArray array = json.optJSONArray(jsonArrayKey);
					if (array != null)
					{
						for (int i = 0; i < array.length(); i++)
						{
							// Each entry must carry all five keys. getString throws JSONException
							// on a missing key, the catch below skips the adapter step, and rows
							// parsed before the bad entry stay in tmpList.
							JSONObject js = array.getJSONObject(i);
							Map<String, String> m = new HashMap<>();
							m.put("id", js.getString("id"));
							m.put("sn", js.getString("sn"));
							m.put("name", js.getString("name"));
							m.put("isEnabled", js.getString("isEnabled"));
							m.put("isBook", js.getString("isBook"));
							tmpList.add(m);
						}
					}

					list.clear();
					list.addAll(tmpList);
					// The adapter is made on the first response only; later responses reuse it and
					// just notify it.
					if (adapter == null)
					{
						adapter = new DrawerMenuAdapter(StationActivity.this, list);
						listView.setAdapter(adapter);
					} else
					{
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				Log.d("TAG", response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}
}
