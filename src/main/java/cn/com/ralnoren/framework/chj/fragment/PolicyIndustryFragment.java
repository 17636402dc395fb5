/*
 * Shows one tid's policy entries as a paged list, loading each page as JSON over HTTP with Volley.
 * onCreateView calls initView to bind the views and reset state, then requests page one. Every
 * response appends its rows to tmpList and then copies tmpList into list, which is the list the
 * adapter reads. Pull-to-refresh clears tmpList and starts again at page one, while load-more asks
 * for the next page only while pageCount is above pageNumber. Tapping a row opens the details
 * screen with that row's id. onDestroy stops the queue and nulls the fields, so the delayed
 * handlers check mQueue first.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.PatentSubsidizeDetailsActivity;
import cn.com.ralnoren.framework.chj.adapter.PolicyAdapter;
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
 * Suppressed because the fragment takes its tid through a constructor argument, which keeps it in its
 * argument bundle.
 */
@SuppressLint("ValidFragment")
public class PolicyIndustryFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private Context context;
	private View contentView;
	private ImageView notImage;
	private ImageButton afreshLoad;
	private ListView listView;
	private PullToRefreshLayout ptrl;
	/**
	 * Holds the rows on screen; the adapter keeps this same object, so the list is refilled in
	 * place instead of being replaced.
	 */
	private List<Map<String, String>> list;
	/**
	 * Gathers every row loaded since the last refresh, page after page; list is copied from it
	 * after each response.
	 */
	private List<Map<String, String>> tmpList;
	private PolicyAdapter adapter;
	/**
	 * Page last asked for, counted from 1; pageCount is the total the server last reported, and it
	 * stays 1 until the first response arrives.
	 */
	private int pageNumber = 1;
	private int pageCount = 1;
	private int tid;
	private RequestQueue mQueue;

	public PolicyIndustryFragment() {
	}

	/**
	 * Puts tid in the argument bundle so onAttach can read it back, also after the system
	 * re-creates the fragment.
	 */
	public PolicyIndustryFragment(int tid) {
		this.tid = tid;
		Bundle args = new Bundle();
		args.putInt("tid", tid);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Set again from the arguments, which survive when the system re-creates the fragment.
		tid = getArguments().getInt("tid");
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.common_refresh_listview, null);
		initView();
		// Runs after initView because the request uses mQueue, and its response fills tmpList and
		// list and touches the views set up there.
		getPolicyList();
		return contentView;
	};

	private void initView() {
		ptrl = ((PullToRefreshLayout) contentView
				.findViewById(R.id.common_refresh_listview_view));
		listView = ((ListView) contentView
				.findViewById(R.id.common_refresh_listview));
		notImage = (ImageView) contentView
				.findViewById(R.id.common_listview_null_imageview);
		afreshLoad = (ImageButton) contentView
				.findViewById(R.id.load_afresh_btn);
		ptrl.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		tmpList = new ArrayList<Map<String, String>>();
		list = new ArrayList<Map<String, String>>();
		// A new view starts over: its first page gets a new adapter on its new list.
		adapter = null;
		pageNumber = 1;
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		mQueue = Volley.newRequestQueue(context);
		afreshLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPolicyList();
			}
		});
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
		notImage = null;
		mQueue.stop();
		mQueue = null;
		afreshLoad = null;
		contentView = null;
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list directly, since list holds the rows in the order the adapter shows
		// them.
		startActivity(new Intent(context, PatentSubsidizeDetailsActivity.class)
				.putExtra("id", list.get(position).get("id"))
				.putExtra("title", getString(R.string.policy_details)));
	}

	private void getPolicyList() {
		// Asks for page pageNumber of tid, with 10 rows per page.
		StringRequest stringRequest = new StringRequest(MyURL.POLICY_LIST(tid,
				"10", pageNumber), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject js = new JSONObject(response);
					// If "policys" is missing or is not an array, nothing is added and pageCount
					// keeps its value, but list is still refilled from tmpList below.
					JSONArray array = js.optJSONArray("policys");
					if (array != null) {
						// optInt gives 0 when "pageCount" is absent, and then load-more never
						// requests another page.
						pageCount = js
								.optInt("pageCount");
						for (int i = 0; i < array.length(); i++) {
							JSONObject j = array.optJSONObject(i);
							Map<String, String> m = new HashMap<String, String>();
							// getString throws when a key is missing, and the catch then skips the
							// refill. Rows added before the bad one stay in tmpList and show after
							// the next successful response.
							m.put("id", j.getString("id"));
							m.put("name", j.getString("title"));
							m.put("memo", j.getString("memo"));
							m.put("head_img_path", j.getString("path"));
							tmpList.add(m);
						}
					}

					// Cleared and refilled rather than replaced, because the adapter built on the
					// first data keeps a reference to this list.
					list.clear();
					list.addAll(tmpList);

					if (list.size() > 0) {
						notImage.setVisibility(View.GONE);
						ptrl.setVisibility(View.VISIBLE);
						// The first non-empty response creates the adapter; later ones only notify
						// it that the rows changed.
						if (adapter == null) {
							adapter = new PolicyAdapter(context, list);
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
				Log.e("TAG", error.getMessage(), error);
				// The views may already be null if onDestroy ran before the failed request
				// returned.
				if (ptrl != null && notImage != null) {
					ptrl.setVisibility(View.GONE);
					notImage.setVisibility(View.GONE);
				}
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler runs on the looper of the thread that called onRefresh, so the work waits
		// 800 ms and then runs on that thread.
		new Handler() {
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				pageNumber = 1;
				// Clearing tmpList makes page one replace the rows instead of being appended to
				// them.
				tmpList.clear();
				getPolicyList();
				// Reported as finished as soon as the request is queued, before any response
				// arrives.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// For example, with pageCount 3 and pageNumber 1, two load-more gestures fetch
				// pages 2 and 3, and a third fetches nothing.
				if (pageCount > pageNumber) {
					pageNumber += 1;
					getPolicyList();
				}
				// Ends the load-more gesture whether or not a page was requested.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 800);
	}
}
