/*
 * Shows an introduction web page above a paged list of enterprises loaded as JSON through a Volley
 * queue. With the network available, loadWebView loads the page and requests the current page of
 * rows; otherwise it hides the content and shows a failure layout, and loadAfreshClick runs
 * loadWebView again. Rows from each response are appended to tmpList and then copied into list,
 * which the adapter displays, so pages accumulate until a pull-to-refresh clears tmpList and
 * restarts at page 1. Refresh and load-more wait 800 ms on a Handler before requesting.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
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

/** 金融联盟 */
public class FinancialAllianceActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	private Context context;
	private ImageButton financil_alliance_finish;// 返回
	private PullToRefreshLayout ptrl;// 下拉更新控件
	private ListView listview;// 列表控件
	private WebView webView;// 联盟介绍
	private List<Map<String, String>> list;
	/**
	 * Accumulates rows from every page loaded since the last refresh; list is rebuilt from it
	 * after each response.
	 */
	private List<Map<String, String>> tmpList;
	/**
	 * Total pages reported by the server; it starts at 1, so load-more requests nothing before the
	 * first response sets it.
	 */
	private int pageCount = 1;
	/**
	 * The 1-based page number sent with the next request.
	 */
	private int pageNumber = 1;
	private AdvisoryCommitteeAdapter adapter;
	private RequestQueue mQueue;
	private ImageView divLine;// 分割线
	private LinearLayout failureLayout;// 无法加载布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_alliance);
		intview();
		loadWebView();
	}

	/**
	 * 初始布局
	 * */
	@SuppressLint("SetJavaScriptEnabled")
	private void intview() {
		context = this;
		webView = (WebView) findViewById(R.id.financial_alliance_webview);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.financil_alliance_refresh_view));
		financil_alliance_finish = (ImageButton) this
				.findViewById(R.id.financil_alliance_finish);
		financil_alliance_finish.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.financil_alliance_listview);
		divLine = (ImageView) findViewById(R.id.financial_alliance_div_line);
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		ptrl.setOnRefreshListener(this);
		listview.setFocusable(false);
		webView.getSettings().setJavaScriptEnabled(true);
		list = new ArrayList<Map<String, String>>();
		tmpList = new ArrayList<Map<String, String>>();
		mQueue = Volley.newRequestQueue(context);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list, the same object the adapter shows, so the tapped row's id
				// is the one passed on.
				startActivity(new Intent(context,
						EnterpriseParticularsActivity.class).putExtra("id",
						list.get(position).get("id")));
			}
		});
	}

	/**
	 * 重新加载
	 * */
	public void loadAfreshClick(View v) {
		loadWebView();
	}

	private void loadWebView() {
		// The four views are toggled together, so the screen shows either the full content or only
		// the failure layout.
		if (isNetAvailable()) {
			failureLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			divLine.setVisibility(View.VISIBLE);
			ptrl.setVisibility(View.VISIBLE);
			webView.loadUrl(MyURL.FINANCIAL_ALLIANCE_PARTICULARS);
			getData();
		} else {
			divLine.setVisibility(View.GONE);
			ptrl.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			failureLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 监听
	 * */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.financil_alliance_finish:
			finish();
			break;
		}
	}

	public void getData() {

		// The page number is appended to the address as it is, so page 2 requests the base address
		// followed by "2".
		StringRequest stringRequest = new StringRequest(
				MyURL.FINANCIAL_ENTERPRISE_ALLIANCE + pageNumber,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONArray array;
						try {
							JSONObject json = new JSONObject(response);
							array = json.optJSONArray("leaguesEnterprises");
							// A response without this array leaves pageCount and tmpList
							// unchanged, but list is still rebuilt and the content shown.
							if (array != null) {
								pageCount = json.optInt("pageCount");
								for (int i = 0; i < array.length(); i++) {
									JSONObject twicejson = array
											.optJSONObject(i);
									Map<String, String> m = new HashMap<String, String>();
									// getString throws when a key is missing; the catch then skips
									// the rebuild below, while rows already added for this page
									// stay in tmpList.
									m.put("id", twicejson.getString("id"));
									m.put("head_img_path",
											twicejson.getString("logo"));
									m.put("memo", twicejson.getString("title"));
									m.put("name", twicejson.getString("name"));
									tmpList.add(m);
								}
							}
							// list is cleared and refilled rather than replaced, because the
							// adapter holds this same list object.
							list.clear();
							list.addAll(tmpList);
							failureLayout.setVisibility(View.GONE);
							divLine.setVisibility(View.VISIBLE);
							webView.setVisibility(View.VISIBLE);
							ptrl.setVisibility(View.VISIBLE);
							// The adapter is created on the first successful response; after that
							// it is only notified.
							if (adapter == null) {
								adapter = new AdvisoryCommitteeAdapter(context,
										list);
								listview.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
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
						// These views are nulled in onDestroy, so an error arriving after the
						// screen closes must not touch them.
						if (ptrl != null && divLine != null && webView != null
								&& failureLayout != null) {
							ptrl.setVisibility(View.GONE);
							divLine.setVisibility(View.GONE);
							webView.setVisibility(View.GONE);
							failureLayout.setVisibility(View.VISIBLE);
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
				// Resetting to page 1 and clearing tmpList makes the next response replace all
				// rows instead of appending to them.
				pageNumber = 1;
				tmpList.clear();
				// getData only queues the request, so the control is told the refresh succeeded
				// before the response arrives, even if the request then fails.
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
				// With pageCount 3, two load-more pulls request pages 2 and 3; at pageNumber 3
				// nothing is requested, yet the control is still told loading finished.
				if (pageCount > pageNumber) {
					pageNumber++;
					getData();
				}
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		financil_alliance_finish = null;
		ptrl = null;
		listview = null;
		webView = null;
		list = null;
		tmpList = null;
		adapter = null;
		// The queue is stopped before its reference is dropped, so its dispatchers halt along with
		// the activity.
		mQueue.stop();
		mQueue = null;
		divLine = null;
		failureLayout = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
