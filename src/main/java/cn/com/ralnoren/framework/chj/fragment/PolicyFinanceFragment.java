/*
 * Shows a paged, pull-to-refresh list of policy entries for one category id, tid, loaded with
 * Volley and parsed from JSON. onCreateView builds fresh view state in initView and then requests
 * page one. Every response appends its items to tmpList and then copies all of tmpList into list,
 * the list the adapter was built on. Pull-down resets to page one and empties tmpList before
 * fetching; pull-up fetches the next page only while pageCount exceeds pageNumber. A tapped row
 * opens a details screen with that row's id, and onDestroy stops the queue and nulls the fields.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.PatentSubsidizeDetailsActivity;
import cn.com.ralnoren.framework.chj.adapter.PolicyAdapter;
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

/**
 * Takes its list type through the constructor and keeps it in the arguments for the no-arg
 * constructor; the lint warning is suppressed here.
 */
@SuppressLint("ValidFragment")
public class PolicyFinanceFragment extends Fragment implements OnItemClickListener, OnRefreshListener {

	private View contentView;
	private RequestQueue mQueue;
	private Context context;
	private PullToRefreshLayout ptrl;
	private ListView listView;
	private PolicyAdapter adapter;
	/**
	 * Backing list the adapter holds. It is refilled in place by clear and addAll, so the adapter
	 * keeps seeing the same object.
	 */
	private List<Map<String, String>> list;
	/**
	 * Every item received since the last reset, across all loaded pages. A refresh clears it, and
	 * load-more keeps appending to it.
	 */
	private List<Map<String, String>> tmpList;
	private ImageView notImage;
	/**
	 * pageNumber is the page last requested and pageCount the total the server last reported;
	 * load-more compares the two. tid selects the category passed to the list URL.
	 */
	private int pageNumber = 1, pageCount = 1, tid;
	private ImageButton afreshLoad;// 网络连接失败，点击重新加载

	public PolicyFinanceFragment() {
	}

	public PolicyFinanceFragment(int tid) {
		this.tid = tid;
		Bundle args = new Bundle();
		args.putInt("tid", tid);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Read back from the arguments rather than the field, so a fragment re-created through the
		// no-arg constructor still gets the tid the Bundle kept.
		tid = getArguments().getInt("tid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.common_refresh_listview, null);

		initView();
		// The first request goes out only after initView, because it needs the new queue and lists
		// that initView creates.
		getPolicyList();

		return contentView;
	}

	private void initView() {
		ptrl = (PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view);
		listView = (ListView) contentView.findViewById(R.id.common_refresh_listview);
		notImage = (ImageView) contentView.findViewById(R.id.common_listview_null_imageview);
		afreshLoad = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);// 网络连接失败，点击重新加载

		ptrl.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		tmpList = new ArrayList<Map<String, String>>();
		list = new ArrayList<Map<String, String>>();
		// A new view starts over: its first page gets a new adapter on its new list.
		adapter = null;
		pageNumber = 1;
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		mQueue = Volley.newRequestQueue(context);
		
		// Retry repeats the request for the current pageNumber without clearing tmpList.
		afreshLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击加载一次网络访问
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
		// Once mQueue is null here, the delayed refresh and load-more handlers return without
		// touching the nulled lists.
		mQueue.stop();
		mQueue = null;
		afreshLoad = null;
		contentView = null;
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, which holds the same rows in the same order as the
		// adapter.
		startActivity(new Intent(context, PatentSubsidizeDetailsActivity.class).putExtra("id", list.get(position).get("id")).putExtra("title", getString(R.string.policy_details)));
	}

	/**
	 * 政策扶持，--》惠金融、--》政策列表
	 */
	private void getPolicyList() {
		// Builds the URL from tid and the current pageNumber. The same method serves first load,
		// retry, refresh and load-more; only the state set beforehand tells them apart.
		StringRequest stringRequest = new StringRequest(MyURL.POLICY_LIST(tid,"10",pageNumber),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject js = new JSONObject(response);
							JSONArray array = js.optJSONArray("policys");
							JSONObject j;
							Map<String, String> m;
							if(array != null){
								// pageCount is updated only when the array is present, so a
								// response without it leaves the old count in place for load-more.
								pageCount = js.optInt("pageCount");
								for (int i = 0; i < array.length(); i++) {
									j = array.optJSONObject(i);
									m = new HashMap<String, String>();
									// getString throws if a key is missing. The catch then skips
									// the list update for this response, while the items of this
									// page already added stay in tmpList.
									m.put("id", j.getString("id"));
									m.put("name", j.getString("title"));
									m.put("memo", j.getString("memo"));
									m.put("head_img_path", j.getString("path"));
									tmpList.add(m);
								}
							}
							
							// Copying keeps list the same object the adapter holds. Example: page
							// one gives 10 items and page two gives 4, so tmpList and list hold 14
							// after the second response.
							list.clear();
							list.addAll(tmpList);
							if (list.size() > 0) {// 集合有数据
								notImage.setVisibility(View.GONE);// 图片隐藏
								ptrl.setVisibility(View.VISIBLE);// 列表显示
								// Only the first non-empty response of this view creates the
								// adapter; initView sets it back to null for each new view.
								if (adapter == null) {
									adapter = new PolicyAdapter(context, list);
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {// 集合没有数据
								// An empty result shows the image instead of the list.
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
						Log.e("TAG", error.getMessage(), error);
						// ptrl and notImage are null after onDestroy, so this check keeps a late
						// error from touching them. On failure, both the list and the image are
						// hidden.
						if(ptrl!=null&&notImage!=null){
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);
						}
					}
				});

		// Volley delivers either listener later, after this method has returned.
		mQueue.add(stringRequest);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

		// After an 800 ms delay the refresh runs. refreshFinish is called right after the request
		// is queued, not when its response arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// Resetting both pageNumber and tmpList before the fetch makes the response
				// rebuild the list from page one alone.
				pageNumber = 1;
				tmpList.clear();
				getPolicyList();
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
				// Example: with pageCount 3, pulls take pageNumber from 1 to 2 to 3. At 3 no
				// request is sent, but loadmoreFinish still ends the pull.
				if (pageCount > pageNumber) {
					pageNumber += 1;
					getPolicyList();
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

}
