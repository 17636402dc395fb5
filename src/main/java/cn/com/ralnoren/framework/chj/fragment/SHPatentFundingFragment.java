/*
 * Shows a paged list of patent grants for one pid, loaded through Volley, with pull-to-refresh and
 * load-more. initView binds the views and creates a fresh request queue. getData then requests
 * page pageNumber for pid, appends the parsed grants to tmpList and mirrors tmpList into list for
 * the adapter. The fragment is its own refresh listener: refresh restarts at page 1 after 800 ms,
 * and load-more advances the page while pageCount allows it. Tapping a row opens
 * PatentSubsidizeDetailsActivity with that grant's id and a fixed title.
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
public class SHPatentFundingFragment extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener{

	private Context context;
	private View contentView;
	private PullToRefreshLayout ptrl;
	private ListView listView;
	private AdvisoryCommitteeAdapter adapter;
	/**
	 * tmpList accumulates every loaded page; list is the adapter's list, cleared and refilled from
	 * tmpList after each response.
	 */
	private List<Map<String, String>> list,tmpList;
    private RequestQueue mQueue;
    private String pid;
	
	public SHPatentFundingFragment() {
	}

	/**
	 * pid is also put in the arguments, so onAttach can restore it when the fragment is recreated.
	 */
	public SHPatentFundingFragment(String pid) {
		this.pid = pid;
		Bundle args = new Bundle();
		args.putString("pid", pid);
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Read before onCreateView, so the first request already carries the pid.
		pid = getArguments().getString("pid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.common_refresh_listview, null);
		initView();
		// getData relies on initView having created mQueue, tmpList and list.
		getData();
		return contentView;
	}
	
	private void initView() {

		ptrl = (PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view);
		listView = (ListView) contentView.findViewById(R.id.common_refresh_listview);
		ptrl.setOnRefreshListener(this);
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
		tmpList = null;
		pid = null;
		// Nulling mQueue lets the delayed handlers see that the fragment is gone.
		mQueue.stop();
		mQueue = null;
		contentView = null;
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position matches the adapter row, because the adapter displays list itself.
		startActivity(new Intent(context, PatentSubsidizeDetailsActivity.class).putExtra("id", list.get(position).get("id")).putExtra("title", getString(R.string.patent_subsidize_details)));
	}
	
	/**
	 * pageNumber is 1-based. pageCount starts at 1 and is replaced by the server's value on each
	 * response that contains grants.
	 */
	private int pageNumber = 1,pageCount = 1;
	private void getData(){
        // The URL is built when getData runs, from the current pageNumber and pid.
        StringRequest stringRequest = new StringRequest(MyURL.PATENT_SUBSIDIZE_LIST(pageNumber,pid), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	try {
					JSONObject json = new JSONObject(response);
					JSONArray array = json.optJSONArray("patentGrants");
					if (array != null) {
						// optInt returns 0 if "pageCount" is missing, which blocks further
						// load-more.
						pageCount = json.optInt("pageCount");
						JSONObject jsonItem;
						Map<String, String> item;
						for (int i = 0; i < array.length(); i++) {
							// getJSONObject and getString throw if an entry or field is missing.
							// In that case the grants added before it stay in tmpList, but list is
							// not recopied on this response.
							jsonItem = array.getJSONObject(i);
							item = new HashMap<String, String>();
							item.put("head_img_path", jsonItem.getString("disPath"));
							item.put("id", jsonItem.getString("id"));
							item.put("name", jsonItem.getString("title"));
							item.put("memo", jsonItem.getString("memo"));
							tmpList.add(item);
						}
					}
					list.clear();
					list.addAll(tmpList);
					// Example: two pages of 10 grants leave 20 entries in tmpList, and list is
					// rebuilt to those 20.
					if (list.size() > 0) {
						ptrl.setVisibility(View.VISIBLE);
						// The adapter is built once per view and bound to list; after that it is only
						// notified.
						if (adapter == null) {
							adapter = new AdvisoryCommitteeAdapter(context, list);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// This fragment has no empty-state image, so an empty result only hides
						// the refresh layout.
						ptrl.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                Log.d("TAG", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and the list keeps what it showed.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Runs 800 ms later on the Handler's thread; refreshFinish is signalled right after the
		// request is queued.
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
