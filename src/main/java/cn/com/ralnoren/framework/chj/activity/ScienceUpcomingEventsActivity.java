/*
 * Lists upcoming events page by page, using Volley requests to MyURL.PREP_STRETCH("1", pageNumber,
 * ""). Each response appends rows to tmpList and then copies tmpList into mList, the list backing
 * the adapter. Pull to refresh resets pageNumber and tmpList, so page 1 replaces the list. Load
 * more requests the next page only while pageCount exceeds pageNumber. Tapping a row opens
 * ActiveDetailsActivity with that row's id and stretchId "1".
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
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
 * @ClassName: ScienceUpcomingEventsActivity 
 * @Description: 即将开展的事件 
 */
public class ScienceUpcomingEventsActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener{
	
	private Context mContext;
	private ListView mListview;
	private ScienceEventAdapter adapter;
	private PullToRefreshLayout ptrl;
	/**
	 * pageNumber counts from 1. pageCount is updated from each response that holds a
	 * "prepStretchs" array.
	 */
	private int pageNumber = 1,pageCount=1;
	/**
	 * tmpList collects every loaded page. mList is the adapter's list and keeps the same object,
	 * being cleared and refilled from tmpList so that notifyDataSetChanged sees the new rows.
	 */
	private List<Map<String, String>> mList,tmpList;
	private ImageView notImage;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_science_upcoming_events);
		
		initView();
		getData();
	}

	private void initView() {
		mContext = this;
		mListview = (ListView)findViewById(R.id.science_upcoming_events_listview);
		notImage = (ImageView)findViewById(R.id.science_upcoming_events_null_imageview);
		ptrl = (PullToRefreshLayout)findViewById(R.id.cience_upcoming_events_refresh_view);
		ptrl.setOnRefreshListener(this);
		
		mListview.setOnItemClickListener(this); //即将开展===>详情
		mList = new ArrayList<Map<String,String>>();
		tmpList = new ArrayList<Map<String,String>>();
		
		// The queue lives from initView until onDestroy stops and nulls it; the delayed handlers
		// test it for null.
		mQueue = Volley.newRequestQueue(mContext);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
		mListview = null;
		adapter = null;
		ptrl = null;
		mList = null;
		tmpList = null;
		notImage = null;
		mQueue.stop();
		mQueue = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	public void loadAfreshClick(View v) { // 重新加载
		getData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) { //即将开展===>详情
		// The position indexes mList, which matches the adapter's rows because both use the same
		// list.
		startActivity(new Intent(mContext,ActiveDetailsActivity.class)
		.putExtra("id", mList.get(position).get("id")).putExtra("stretchId", "1"));
	}
	public void scienceUpcomingEventsBackClick(View v) {
		finish();
	}
	/**
	 * 获取数据 
	 */
	private void getData(){
		StringRequest stringRequest = new StringRequest(MyURL.PREP_STRETCH("1",pageNumber,""),
				new Response.Listener<String>() {
			        @Override
            	    public void onResponse(String response) {
            		try{
            			JSONObject json=new JSONObject(response);
            			// If "prepStretchs" is missing, no rows are added and pageCount keeps its
            			// old value, but mList is still refilled from tmpList.
            			JSONArray array=json.optJSONArray("prepStretchs");
            			if (array!= null) {
            				pageCount = json.optInt("pageCount");
            				for (int i = 0; i < array.length(); i++) {
            					// getString throws if any key is missing. The catch then skips the
            					// refill below, while rows from earlier in this page stay in
            					// tmpList.
            					JSONObject js= array.getJSONObject(i);
            					Map<String, String> m = new HashMap<String, String>();
            					m.put("stretch_img", js.getString("stretch_img")); // 图片
            					m.put("org", js.getString("org")); //主办方
            					m.put("name", js.getString("name")); //活动
            					m.put("stretch_time", js.getString("stretch_time")); //时间
            					m.put("id", js.getString("id"));
            					tmpList.add(m);
            				}
            			}
						// 添加数据
            			mList.clear();
            			mList.addAll(tmpList);
            			// With no rows, the whole refresh layout is hidden.
            			if(mList.size() > 0){
    						ptrl.setVisibility(View.VISIBLE);
    						// The adapter is created on the first non-empty result; later results
    						// only notify it.
    						if(adapter == null ){
    	            			adapter = new ScienceEventAdapter(mContext,mList);
            					mListview.setAdapter(adapter);
    						}else{
    							adapter.notifyDataSetChanged();
    						}
    					}else{
    						ptrl.setVisibility(View.GONE);
    					}
            		}catch(Exception e){
            			e.printStackTrace();
            		}
            		// The raw response is logged after processing, even when parsing failed.
            		Log.d("TAG", response);
            	}
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
            		Log.e("TAG", error.getMessage(), error);
            		// Checks for null because onDestroy nulls these views and a late error
            		// callback could arrive after that. An error hides both the list and the
            		// empty-state image.
            		if(ptrl != null && notImage != null){
            			ptrl.setVisibility(View.GONE);
            			notImage.setVisibility(View.GONE);
            		}
                }
            });
		mQueue.add(stringRequest);
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作  
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// Page and tmpList are reset before fetching so that the response rebuilds the
				// list from page 1. refreshFinish is reported right after the request is queued,
				// not when it returns.
				pageNumber = 1;
				tmpList.clear();
				getData();
				// 千万别忘了告诉控件刷新完毕了哦！  
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);

	}
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作  
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// With pageCount 3 and pageNumber 3 no request is sent, but loadmoreFinish still
				// reports success.
				if(pageCount > pageNumber){
					pageNumber++;
					getData();
				}
				// 千万别忘了告诉控件加载完毕了哦！  
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);

	}
}
