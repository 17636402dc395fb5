/*
 * Shows a paged, pull-to-refresh list of supportive-policy entries fetched with Volley, with the
 * page number appended to a fixed service URL. onCreateView calls intview, which resets the lists,
 * adapter, page and queue; getData then asks for page one. Each response appends to tmpList and
 * copies it into list, which backs the adapter. Refresh empties tmpList and returns to page one,
 * while load-more advances only while pages remain. Tapping a row opens the policy screen with the
 * row's id, and onDestroy stops the queue and clears every field, which the delayed handlers check
 * through mQueue.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.SupportivePolicyActivity;
import cn.com.ralnoren.framework.chj.adapter.AdvisoryCommitteeAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout.OnRefreshListener;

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

public class PolicyFragment extends Fragment implements OnRefreshListener {
	private View contentView;
	private RequestQueue mQueue;
	private Context context;
	private PullToRefreshLayout ptrl;
	private ListView listview;
	private AdvisoryCommitteeAdapter adapter;
	/**
	 * Adapter backing list. It is refreshed by clear and addAll, so the adapter keeps the same
	 * object.
	 */
	private List<Map<String, String>> list; // 一级集合
	/**
	 * All items received since the last refresh, page after page; list is rebuilt from it after
	 * each response.
	 */
	private List<Map<String, String>> tmpList;
	/**
	 * pageNumber is the last requested page. pageCount is the total from the last response that
	 * carried an array.
	 */
	private int pageCount = 1, pageNumber = 1;
	private ImageView notImage;
	private ImageButton afreshLoad;// 网络连接失败，点击重新加载


	/**
	 * Keeps the activity as the Context used for the queue, the adapter and the intents.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.common_refresh_listview, null);
		intview();
		// Page one is requested as soon as the view exists. intview must run first because it
		// creates the queue this request uses.
		getData();

		return contentView;
	}

	/**
	 * 初始化控件
	 */
	private void intview() {
		afreshLoad = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);// 网络连接失败，点击重新加载
		notImage = (ImageView) contentView
				.findViewById(R.id.common_listview_null_imageview);
		listview = (ListView) contentView
				.findViewById(R.id.common_refresh_listview);
		ptrl = ((PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view));
		ptrl.setOnRefreshListener(this);

		list = new ArrayList<Map<String, String>>();
		// A new view starts over: its first page gets a new adapter on its new list.
		adapter = null;
		pageNumber = 1;
		tmpList = new ArrayList<Map<String, String>>();
		// Each fragment view creates its own Volley queue; the next view or onDestroy stops it.
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		mQueue = Volley.newRequestQueue(context);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, used directly as an index into list, whose rows match
				// the adapter's.
				startActivity(new Intent(context,
						SupportivePolicyActivity.class).putExtra("id",
						list.get(arg2).get("id")));
			}
		});
		
		afreshLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击加载一次网络访问
				getData();
			}
		});
	}

	/**
	 * 获取集合信息
	 */
	private void getData() {
		// The page number is appended as text to MyURL.SERVICE_POLICY; for example, page 2 adds
		// "2" to the end of that constant.
		StringRequest stringRequest = new StringRequest(MyURL.SERVICE_POLICY+pageNumber,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							JSONArray array = json.optJSONArray("help_policys");
							Map<String, String> m;
							JSONObject twicejson;
							if(array != null){
								// A response with no help_policys array leaves pageCount unchanged
								// and adds nothing, so the list then shows what tmpList already
								// held.
								pageCount= json.optInt("pageCount");
								for (int i = 0; i < array.length(); i++) {
									twicejson = array.optJSONObject(i);
									m = new HashMap<String, String>();
									// optString does not throw on a missing key, so an incomplete
									// item is still added and does not stop the loop.
									m.put("id", twicejson.optString("id"));
									m.put("name", twicejson.optString("title"));
									m.put("memo", twicejson.optString("memo"));
									m.put("head_img_path", twicejson.optString("path"));
									tmpList.add(m);
								}
							}
							
							// Example: after page one with 10 items and page two with 3, tmpList
							// holds 13, and list is refilled with those 13 in order.
							list.clear();
							list.addAll(tmpList);
							if (list.size() > 0) {// 集合不为空
								notImage.setVisibility(View.GONE);// 图片隐藏
								ptrl.setVisibility(View.VISIBLE);// 列表显示
								// Only a view's first non-empty response creates the adapter. Later
								// responses just notify it.
								if (adapter != null) {// 如果重新加载数据了，更新适配器集合
									adapter.notifyDataSetChanged();
								} else {// 第一次进来，新建适配器
									adapter = new AdvisoryCommitteeAdapter(
											context, list);
									listview.setAdapter(adapter);
								}
							} else {// 集合为空
								// An empty result replaces the list with the image.
								ptrl.setVisibility(View.GONE);// 列表隐藏
								notImage.setVisibility(View.VISIBLE);// 图片显示
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d("TAG", response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 集合信息接口访问失败
						Log.e("TAG", error.getMessage(), error);
						// A late error after onDestroy finds these views null, hence the check. On
						// failure, both the list and the image are hidden.
						if(ptrl!=null&&notImage!=null){
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);
						}
					}
				});

		mQueue.add(stringRequest);
	}

	/**
	 * 刷新
	 */
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// After 800 ms it resets to page one and refetches. refreshFinish is called right away,
		// not when the response comes back.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// 千万别忘了告诉控件刷新完毕了哦！
				tmpList.clear();
				pageNumber = 1;
				getData();
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// Example: with pageCount 2 and pageNumber 2, nothing is sent; loadmoreFinish ends
				// the pull either way.
				if (pageCount > pageNumber) {
					pageNumber += 1;
					getData();
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	public void onDestroy() {
		super.onDestroy();
		contentView=null;
		// mQueue becomes null after the stop, and the delayed refresh and load-more handlers test
		// for that before they touch the lists.
		mQueue.stop();
		mQueue=null;
		context=null;
		listview=null;
		adapter=null;
		ptrl=null;
		list=null;
		tmpList=null;
		notImage=null;
		afreshLoad=null;
		System.gc();
	}
}
