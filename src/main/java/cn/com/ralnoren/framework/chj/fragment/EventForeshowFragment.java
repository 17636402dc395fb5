/*
 * Lists upcoming events page by page in a pull-to-refresh list, with an image shown when nothing
 * comes back. Each request fetches page pageNumber from MyURL.PREP_STRETCH, appends that page's
 * entries to tmpList, then copies tmpList into list, the list the adapter was built on. Pulling
 * down clears tmpList and fetches page 1 again, while pulling up fetches the next page until
 * pageCount is reached. Both pull actions run after an 800 ms delay through a Handler, and tapping
 * an entry opens ActiveDetailsActivity with that entry's id.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.ActiveDetailsActivity;
import cn.com.ralnoren.framework.chj.adapter.ScienceEventAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;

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

/**
 * 活动预展
 */
public class EventForeshowFragment extends Fragment{
	
	/**
	 * Total pages from the last response that carried an array; starting at 1 means load-more
	 * requests nothing until a response raises it.
	 */
	private int pageCount = 1;
	/**
	 * 1-based page to request next; reset to 1 by intview and by pull-to-refresh.
	 */
	private int pageNumber = 1;
	
	private Context context;
	private RequestQueue mQueue;
	private ListView listview;
	private ScienceEventAdapter adapter;
	private PullToRefreshLayout ptrl;
	/**
	 * tmpList gathers every entry of the pages loaded so far; list mirrors it and backs the
	 * adapter, so while a view lives list is refilled in place rather than replaced.
	 */
	private List<Map<String, String>> list, tmpList;
	
	private View contentView;
	private ImageView notImage;
	private ImageButton afreshLoad;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.common_refresh_listview, null);
		intview();
		getData();
		return contentView;
	}

	private void intview() {
		afreshLoad = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);
		notImage = (ImageView) contentView.findViewById(R.id.common_listview_null_imageview);
		listview = (ListView) contentView.findViewById(R.id.common_refresh_listview);
		ptrl = ((PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view));
		ptrl.setOnRefreshListener(new MyRefreshListener());
		list = new ArrayList<>();
		// A new view starts over: its first page gets a new adapter on its new list.
		adapter = null;
		pageNumber = 1;
		tmpList = new ArrayList<>();
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		mQueue = Volley.newRequestQueue(context);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row's position, used directly as an index into list.
				startActivity(new Intent(context, ActiveDetailsActivity.class)
				.putExtra("stretchId", "2")
				.putExtra("id", list.get(arg2).get("id")));
			}
		});
		
		
		
		afreshLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	

	/**
	 * 下拉刷新
	 */
	private class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mQueue == null) return; // onDestroy ran during the delay
					tmpList.clear();
					pageNumber = 1;
					getData();
					// Reported as succeeded right after the request is queued, before its response
					// arrives.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				};
			}.sendEmptyMessageDelayed(0, 800);
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mQueue == null) return; // onDestroy ran during the delay
					// With pageCount 3, two pulls request pages 2 and 3; a third pull requests
					// nothing and only ends the load-more state.
					if (pageCount > pageNumber) {
						pageNumber ++;
						getData();
					}
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				};
			}.sendEmptyMessageDelayed(0, 800);
		}
	}
	
	
	/**
	 * 获取数据
	 */
	private void getData() {
		StringRequest stringRequest = new StringRequest(MyURL.PREP_STRETCH("2",pageNumber, ""),
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	try {
		            		JSONObject json = new JSONObject(response);
		            		// optJSONArray returns null for a missing key, and then pageCount
		            		// keeps its old value and nothing is appended.
		            		JSONArray array = json.optJSONArray("prepStretchs");
		            		if(array != null) {
		            			pageCount = json.optInt("pageCount");
		            			for (int i = 0; i < array.length(); i++) {
			            			JSONObject twice = array.getJSONObject(i);
			            			Map<String, String> m = new HashMap<String, String>();
			            			// getString throws if any of the five keys is missing. The
			            			// catch then skips the refill below, so list and the screen
			            			// keep their previous content, while tmpList keeps the entries
			            			// parsed before the failing one.
			            			m.put("id", twice.getString("id"));
			            			m.put("stretch_img", twice.getString("stretch_img"));
			            			m.put("name", twice.getString("name"));
			            			m.put("stretch_time", twice.getString("stretch_time"));
			            			m.put("org", twice.getString("org"));
			            			tmpList.add(m);
			            		}
		            		}
		            		// clear and addAll keep the same List object the adapter already
		            		// holds, so notifyDataSetChanged is enough to show new rows.
		            		list.clear();
		            		list.addAll(tmpList);
		            		if(list.size() > 0) {
		            			notImage.setVisibility(View.GONE);
		            			ptrl.setVisibility(View.VISIBLE);
		            			if(adapter == null) {
		            				// The adapter is created on a view's first non-empty result and
		            				// only notified afterwards.
		            				adapter = new ScienceEventAdapter(context, list);
				                	listview.setAdapter(adapter);
		            			}else {
		            				adapter.notifyDataSetChanged();
		            			}
		            		}else {
		            			// An empty result hides the list and shows the empty-state image
		            			// instead.
		            			ptrl.setVisibility(View.GONE);
		            			notImage.setVisibility(View.VISIBLE);
		            		}
		            	} catch (Exception e) {
		            		e.printStackTrace();
		            	}
		                Log.d("TAG", response);
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                Log.e("TAG", error.getMessage(), error);
		                if(ptrl != null && notImage != null) {
		                	ptrl.setVisibility(View.GONE);
		                	notImage.setVisibility(View.GONE);
		                }
		            }
		        });
		mQueue.add(stringRequest);
	}
	
	
	@Override
	public void onDestroy() {
		// Stopping the queue and nulling mQueue here is what the delayed Handler callbacks check
		// before touching the cleared fields.
		super.onDestroy();
		context = null;
		listview = null;
		adapter = null;
		ptrl = null;
		list = null;
		tmpList = null;
		contentView = null;
		notImage = null;
		afreshLoad = null;
		mQueue.stop();
		mQueue = null;
		System.gc();
	}
}
