/*
 * Shows a paged, pull-to-refresh list of policies for the category id tid, loaded page by page
 * with Volley and parsed from JSON. The tid comes through the constructor into the arguments and
 * is read back in onAttach. onCreateView then runs initView to reset the view state and requests
 * page one. Each response adds its items to tmpList and copies the whole of it into list, the
 * adapter's data. Pull-down restarts from page one, pull-up fetches the next page while pageCount
 * is larger than pageNumber, and a tap opens the details screen for that row.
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
 * The tid is passed by constructor and kept in the arguments, which re-creation restores. The ValidFragment
 * warning is suppressed.
 */
@SuppressLint("ValidFragment")
public class PolicyGardenFragment extends Fragment implements OnItemClickListener, OnRefreshListener{

	private View contentView;
	private RequestQueue mQueue;
	private Context context;
	private PullToRefreshLayout ptrl;
	private ListView listView;
	private PolicyAdapter adapter;
	/**
	 * The adapter's data. It is refilled in place after every response, so the adapter keeps the
	 * same list object.
	 */
	private List<Map<String,String>> list;
	/**
	 * Items from every page since the last refresh. Refresh clears it, and load-more appends to
	 * it.
	 */
	private List<Map<String,String>> tmpList;
	private ImageView notImage;
	/**
	 * pageNumber and pageCount drive load-more; tid is the category put into the list URL.
	 */
	private int pageNumber = 1, pageCount = 1,tid;
	private ImageButton afreshLoad;//网络连接失败，点击重新加载
	
	public PolicyGardenFragment() {
	}
	
	public PolicyGardenFragment(int tid) {
		super();
		this.tid = tid;
		Bundle args=new Bundle();
		args.putInt("tid", tid);
		setArguments(args);
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
		// Taken from the arguments rather than the field, since the arguments survive re-creation
		// through the empty constructor.
		tid=getArguments().getInt("tid");
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView=inflater.inflate(R.layout.common_refresh_listview, null);
		
		initView();
		// Page one is requested right after initView has created the queue and the empty lists.
		getPolicyList();
		
		return contentView;
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		ptrl=(PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view);
		listView=(ListView) contentView.findViewById(R.id.common_refresh_listview);
		notImage=(ImageView) contentView.findViewById(R.id.common_listview_null_imageview);
		afreshLoad=(ImageButton) contentView.findViewById(R.id.load_afresh_btn);//网络连接失败，点击重新加载
		
		ptrl.setOnRefreshListener(this);
		// The fragment itself handles row taps in onItemClick.
		listView.setOnItemClickListener(this);
		
		tmpList=new ArrayList<Map<String,String>>();
		list=new ArrayList<Map<String,String>>();
		// A new view starts over: its first page gets a new adapter on its new list.
		adapter=null;
		pageNumber=1;
		
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		mQueue=Volley.newRequestQueue(context);
		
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
	public void onDestroy(){
		super.onDestroy();
		context =null;
		listView=null;
		adapter=null;
		ptrl=null;
		list=null;
		tmpList=null;
		notImage=null;
		afreshLoad=null;
		// After this, mQueue is null, which the delayed refresh and load-more handlers check
		// before they run.
		mQueue.stop();
		mQueue=null;
		contentView=null;
		System.gc();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list, whose rows are in the adapter's order. The title passed along is
		// the policy details string.
		startActivity(new Intent(context, PatentSubsidizeDetailsActivity.class)
				.putExtra("id", list.get(position).get("id"))
				.putExtra("title", getString(R.string.policy_details)));
	}

	/**
	 * 政策扶持，--》列表
	 */
	private void getPolicyList() {
		// The same method serves first load, retry, refresh and load-more. The pageNumber and
		// tmpList set beforehand decide which page is asked for and what is kept.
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
							// Only a response with a policys array updates pageCount.
							pageCount = js.optInt("pageCount");
							for (int i = 0; i < array.length(); i++) {
								j = array.optJSONObject(i);
								m = new HashMap<String, String>();
								// getString throws on a missing key. The catch below then leaves
								// list as it was, though the items of this page added so far
								// remain in tmpList.
								m.put("id", j.getString("id"));
								m.put("name", j.getString("title"));
								m.put("memo", j.getString("memo"));
								m.put("head_img_path", j.getString("path"));
								tmpList.add(m);
							}
							}
							
							// Example: pages of 10 and 5 items leave 15 entries in tmpList and
							// list. A refresh then starts again from the first 10.
							list.clear();
							list.addAll(tmpList);
							if (list.size() > 0) {//集合有数据
								notImage.setVisibility(View.GONE);//图片隐藏
								ptrl.setVisibility(View.VISIBLE);//列表显示
								// The first non-empty response after initView creates the adapter;
								// later ones only notify it.
								if (adapter == null) {
									adapter = new PolicyAdapter(context, list);
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}else{//集合没有数据
								ptrl.setVisibility(View.GONE);//列表隐藏
								notImage.setVisibility(View.VISIBLE);//图片显示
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
						// Guards against a late error after onDestroy has nulled these views. On
						// failure, both the list and the image are hidden.
						if(ptrl!=null&&notImage!=null){
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);
						}
					}
				});

		mQueue.add(stringRequest);
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// Page one with an empty tmpList makes the next response replace the list.
				// refreshFinish runs at once, before that response arrives.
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
				// Example: with pageCount 4 and pageNumber 4, nothing is sent; loadmoreFinish ends
				// the pull in every case.
				if (pageCount > pageNumber) {
					pageNumber += 1;
					getPolicyList();
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

}
