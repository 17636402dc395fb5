/*
 * Shows a paged list of patent grants for one pid, loaded through Volley, with an empty-state
 * image when nothing comes back. initView binds the views, creates a fresh request queue and
 * attaches the inner MyRefreshListener. getData requests page pageNumber for pid, appends the
 * parsed grants to tmpList and mirrors tmpList into list for the adapter. The listener's refresh
 * restarts at page 1, and its load-more advances the page while pageCount allows it; both act
 * after an 800 ms delay. Tapping a row opens PatentSubsidizeDetailsActivity with that grant's id
 * and a fixed title.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.PatentSubsidizeDetailsActivity;
import cn.com.ralnoren.framework.chj.adapter.AdvisoryCommitteeAdapter;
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
 * 专利资助列表
 */
@SuppressLint("ValidFragment")
public class SJPatentFundingFragment extends Fragment implements AdapterView.OnItemClickListener {

	private Context context;
	private View contentView;
	private PullToRefreshLayout ptrl;
	private ListView listView;
	private ImageView notImage;
	private AdvisoryCommitteeAdapter adapter;
	/**
	 * tmpList holds every page loaded so far; list is the instance the adapter shows, cleared and
	 * refilled from tmpList after each response.
	 */
	private List<Map<String, String>> list,tmpList;
    private RequestQueue mQueue;
    /**
     * The pid is passed into every list request; it comes through the constructor and the arguments.
     */
    private String pid;
	
	public SJPatentFundingFragment() {
	}

	/**
	 * Storing pid in the arguments lets onAttach read it back after the system recreates the
	 * fragment.
	 */
	public SJPatentFundingFragment(String pid) {
		this.pid = pid;
		Bundle args = new Bundle();
		args.putString("pid", pid);
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Read here because onAttach precedes onCreateView, so the first getData already has the
		// pid.
		pid = getArguments().getString("pid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.common_refresh_listview, null);
		initView();
		// The first page is requested only after initView has created the queue and the lists.
		getData();
		return contentView;
	}
	
	private void initView() {

		ptrl = (PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view);
		listView = (ListView) contentView.findViewById(R.id.common_refresh_listview);
		notImage = (ImageView) contentView.findViewById(R.id.common_listview_null_imageview);
		// The refresh callbacks live in an inner class, which reads and changes this fragment's
		// fields directly.
		ptrl.setOnRefreshListener(new MyRefreshListener());
		listView.setOnItemClickListener(this);
		tmpList = new ArrayList<Map<String,String>>();
		list = new ArrayList<Map<String,String>>();
		// A new view starts over: its first page gets a new adapter on its new list.
		adapter = null;
		pageNumber = 1;
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		mQueue = Volley.newRequestQueue(context);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
		listView = null;
		adapter = null;
		ptrl = null;
		list = null;
		contentView = null;
		tmpList = null;
		// Nulling mQueue is the signal the delayed refresh handlers check before they run.
		mQueue.stop();
		mQueue = null;
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list, the same list the adapter renders.
		startActivity(new Intent(context, PatentSubsidizeDetailsActivity.class).putExtra("id", list.get(position).get("id")).putExtra("title", getString(R.string.patent_subsidize_details)));
	}
	
	/**
	 * pageNumber is 1-based. pageCount starts at 1, so load-more fetches nothing until a response
	 * reports more pages.
	 */
	private int pageNumber = 1,pageCount = 1;
	private void getData(){
        // The URL is built at call time from the current pageNumber and pid.
        StringRequest stringRequest = new StringRequest(MyURL.PATENT_SUBSIDIZE_LIST(pageNumber,pid), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	try {
					JSONObject json = new JSONObject(response);
					JSONArray array = json.optJSONArray("patentGrants");
					if (array != null) {
						// optInt gives 0 when "pageCount" is absent, which stops later load-more
						// requests.
						pageCount = json.optInt("pageCount");
						JSONObject jsonItem;
						Map<String, String> item;
						for (int i = 0; i < array.length(); i++) {
							// The get* calls throw on a missing entry or field. Grants parsed
							// before that point remain in tmpList, while list and the views keep
							// their previous state.
							jsonItem = array.getJSONObject(i);
							item = new HashMap<String, String>();
							item.put("head_img_path", jsonItem.getString("disPath"));
							item.put("id", jsonItem.getString("id"));
							item.put("name", jsonItem.getString("title"));
							item.put("memo", jsonItem.getString("memo"));
							tmpList.add(item);
						}
					}
					// Example: page 1 with 10 grants and page 2 with 5 leave tmpList at 15, and
					// list is cleared and refilled with those 15.
					list.clear();
					list.addAll(tmpList);
					if (list.size() > 0) {
						notImage.setVisibility(View.GONE);
						ptrl.setVisibility(View.VISIBLE);
						// The adapter is created once per view over list; later pages only notify it.
						if (adapter == null) {
							adapter = new AdvisoryCommitteeAdapter(context, list);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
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
                // Errors are only logged, and the views stay as they were.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);
	}
	
	/**
	 * Handles pull-to-refresh and load-more for this fragment's list, sharing pageNumber,
	 * pageCount, tmpList and mQueue with getData.
	 */
	private class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Fires 800 ms later on the Handler's thread; refreshFinish is called once the request
			// is queued, not when its response arrives.
			new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	            	if (mQueue == null) return; // onDestroy ran during the delay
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
			// 加载更多操作
	        new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	               if (mQueue == null) return; // onDestroy ran during the delay
	                // 千万别忘了告诉控件加载完毕了哦！
	               if(pageCount > pageNumber){
	            	   pageNumber++;
	            	   getData();
	               }
	                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	            }
	        }.sendEmptyMessageDelayed(0, 800);
		}
	}
}
