/*
 * Shows a paged list of evaluations for one item, whose id comes from the launching intent, and
 * lets logged-in enterprise users post a new one. getEvaluateInfo fetches one page through Volley,
 * and the listener appends the parsed rows to tmpList before copying them into list, which backs
 * the adapter. Pull-to-refresh and a successful return from the posting screen clear tmpList and
 * reset pageNumber to 1, while load-more advances pageNumber. The intent's "flag" extra chooses
 * both the URL and the JSON key, so every request in one screen uses the same source.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.EvaluationDetailsAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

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
 * 机构评价
 */
public class InstitutionalEvaluationActivtiy extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

	private Context context;

	private PullToRefreshLayout ptrl;

	private ListView listView;

	private ImageView notImage;

	/**
	 * tmpList holds the rows of every page fetched since the last reset, and list is a copy of it
	 * kept as the same object so the adapter sees changes in place.
	 */
	private List<Map<String, String>> list, tmpList;

	private EvaluationDetailsAdapter adapter;
	
	/**
	 * The next page to request, starting at 1; it is reset to 1 whenever tmpList is cleared.
	 */
	private int pageNumber = 1;
	
	/**
	 * Total pages reported by the server, read from each response that contains a row array.
	 */
	private int pageCount = 1;

	/** 请求队列 **/
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_institutional_evaluation);
		initView();
		getEvaluateInfo();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		this.context = this;
		this.ptrl = (PullToRefreshLayout) findViewById(R.id.institutional_evaluate_refresh_view);
		this.listView = (ListView) findViewById(R.id.institutional_evaluate_listview);
		this.notImage = (ImageView) findViewById(R.id.institutional_evaluate_null_image);
		ptrl.setOnRefreshListener(this);
		this.list = new ArrayList<Map<String, String>>();
		this.tmpList = new ArrayList<Map<String, String>>();
		this.mQueue = Volley.newRequestQueue(context);
	}

	/**
	 * 重新加载
	 * @param v
	 */
	public void loadAfreshClick(View v) {
		getEvaluateInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.context = null;
		this.ptrl = null;
		this.list = null;
		this.tmpList = null;
		this.listView = null;
		this.adapter = null;
		this.list = null;
		this.notImage = null;
		this.mQueue.stop();
		this.mQueue = null;
		setContentView(R.layout.activity_load_failure);
		System.gc();
	}

	/**
	 * 获取评价信息
	 */
	private void getEvaluateInfo() {
		String urlPath = "";
		// A flag of 2 selects the platform rating list; any other value, including the missing
		// default of -1, selects the enterprise list.
		if (getIntent().getIntExtra("flag", -1) == 2) {
			urlPath = MyURL.PLANTFORM_RATED_LIST(getIntent().getStringExtra("id"),pageNumber);
		} else {
			urlPath = MyURL.ENTERPRISE_RATED_LIST(getIntent().getStringExtra("id"),pageNumber);
		}
		StringRequest stringRequest = new StringRequest(urlPath,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject js = new JSONObject(response);
							JSONArray array = null;
							// The array key must match the URL chosen above, so the same flag test
							// is repeated here.
							if(getIntent().getIntExtra("flag", -1) == 2){
								array = js.optJSONArray("rated_plantforms");
							}else{
								array = js.optJSONArray("rateds");
							}
							// When the key is absent, pageCount keeps its old value and list is
							// still rebuilt from the rows already held.
							if (array != null ) {
								pageCount = js.optInt("pageCount");
								for (int i = 0; i < array.length(); i++) {
									JSONObject j = array.getJSONObject(i);
									Map<String, String> m = new HashMap<String, String>();
									m.put("content", j.optString("content"));
									m.put("id", j.optString("id"));
									m.put("enterprise_id",j.optString("enterprise_id"));
									m.put("rated_date", j.optString("rated_date"));
									m.put("head_img", j.optString("head_img"));									
									m.put("name", j.optString("name"));
									m.put("score", j.optString("score"));
									JSONArray cArray = j.optJSONArray("children");
									if (cArray != null) {										
										// Each child overwrites "addcontent", so only the last
										// child's content remains in the row.
										for (int k = 0; k < cArray.length(); k++) {
											m.put("addcontent",cArray.getJSONObject(k).optString("content"));	
										}
									}
									tmpList.add(m);
								}
							}
							// Copying into the existing list object keeps the adapter's reference
							// valid for notifyDataSetChanged.
							list.clear();
							list.addAll(tmpList);
							if (list.size() > 0) {
								notImage.setVisibility(View.GONE);
								ptrl.setVisibility(View.VISIBLE);
								// The adapter is built only on the first non-empty result; later
								// pages just notify it.
								if (adapter == null) {
									adapter = new EvaluationDetailsAdapter(context,list,getIntent().getStringExtra("id"));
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
						if (ptrl != null && notImage != null) {
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);

						}
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * 机构评价点击事件
	 */
	public void institutionalEvaluateClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.institutional_evaluate_back_btn:
			finish();
			break;
		case R.id.institutional_evaluate_post_btn:
			// Not logged in sends the user to login; logged in but not an enterprise user only
			// shows a toast and starts nothing.
			if (SPFUtils.getLoginState()) {
				if (Help.enterprise.equals(SPFUtils.getUserNature())) {
					it = new Intent(context, EvaluateActivity.class);
					it.putExtra("id", getIntent().getStringExtra("id"))
							.putExtra("flag", getIntent().getIntExtra("flag", -1));
				} else {
					T.showShort(context,getString(R.string.enterprise_user_evaluation));
				}
			} else {
				it = new Intent(context, LoginActivity.class);
			}
			break;
		}
		if (it != null) {
			// The request code is checked in onActivityResult to reload after a post.
			startActivityForResult(it, 5489);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 6548 from this request reloads; any other result leaves the list
		// untouched.
		if(requestCode==5489 && resultCode==6548){
			// Clearing first makes the reload replace the rows instead of appending page 1 again.
			tmpList.clear();
			pageNumber = 1;
			getEvaluateInfo();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The reload runs after an 800 ms delay, and refreshFinish is called right after queueing
		// the request, before the response arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				tmpList.clear();
				pageNumber = 1;
				getEvaluateInfo();
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// For example, with pageCount 3 and pageNumber 1, page 2 is requested and its rows
				// are appended to those of page 1; once pageNumber reaches 3, nothing is
				// requested.
				if(pageCount>pageNumber){
					pageNumber ++;
					getEvaluateInfo();
				}
				// The load-more indicator is finished whether or not a page was requested.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}
}
