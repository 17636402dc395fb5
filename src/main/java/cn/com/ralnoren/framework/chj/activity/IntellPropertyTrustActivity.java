/*
 * Shows one of three list-plus-web screens, chosen by the "title" intent extra: the
 * intell_property_trust string, the g60_corridor_policy string, or anything else for lessons.
 * loadWebView picks the web page and the paged list URL for that mode. getData then fetches a page
 * with Volley, maps each JSON item into a string map with the keys that mode's adapter reads, and
 * refreshes the ListView. Pull-to-refresh restarts at page 1, and load-more asks for the next page
 * while pageCount allows it. The same title comparison is repeated in loadWebView, getData and
 * onItemClick, so all three must agree on the mode.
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
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.MyCourseAdapter;
import cn.com.ralnoren.framework.chj.adapter.PolicyAdapter;
import cn.com.ralnoren.framework.chj.adapter.ScienceInstitutionsAdapter;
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

public class IntellPropertyTrustActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	private Context mContext;
	private WebView wv;
	private ImageButton backIb;
	private PullToRefreshLayout ptrlView;
	private ListView listView;
	private ScienceInstitutionsAdapter sAdapter;
	private RequestQueue mQueue;
	private MyCourseAdapter cAdapter;
	private PolicyAdapter pAdapter;
	/**
	 * One-based page that getData appends to urlPath; it is reset to 1 on refresh and raised by
	 * onLoadMore.
	 */
	private int pageNumber = 1;
	/**
	 * Total pages from the latest response. Starting at 1 means load-more requests nothing until a
	 * response reports more pages.
	 */
	private int pageCount = 1;
	private String urlPath;
	/**
	 * tmplist gathers items across every page fetched since the last refresh. list is the object
	 * each adapter holds, so getData copies into it rather than replacing the reference.
	 */
	private List<Map<String, String>> tmplist,list;
	private TextView titleText;
	private ImageView divLine;
	private LinearLayout failureLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intell_property_trust);
		initView();
		loadWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		mContext = this;
		wv = (WebView) findViewById(R.id.intell_property_trust_webview);
		listView = (ListView) findViewById(R.id.intell_property_truse_listview);
		ptrlView = (PullToRefreshLayout) findViewById(R.id.intell_property_truse_refresh_view);
		backIb = (ImageButton) findViewById(R.id.intell_property_trust_back);
		titleText = (TextView) findViewById(R.id.intell_property_trust_title);
		divLine = (ImageView) findViewById(R.id.intell_property_truse_div_line);
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		wv.getSettings().setJavaScriptEnabled(true);
		ptrlView.setOnRefreshListener(this);
		backIb.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		list = new ArrayList<>();
		tmplist = new ArrayList<>();
		// Callers must pass a "title" extra, because later methods call equals on it and that
		// throws NullPointerException when the extra is absent.
		titleText.setText(getIntent().getStringExtra("title"));
		mQueue = Volley.newRequestQueue(mContext); 
	}
	
	/**
	 * Retry entry in the form of a layout onClick handler; it repeats the whole load, including
	 * the web page.
	 */
	public void loadAfreshClick(View view){
		loadWebView();
	}
	
	private void loadWebView(){
		// isNetAvailable comes from BaseActivity. Without a connection only the failure layout is
		// shown and no request is made.
		if(isNetAvailable()){
			failureLayout.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);
			divLine.setVisibility(View.VISIBLE);
			ptrlView.setVisibility(View.VISIBLE);
			// Each branch sets the list endpoint that getData pages through and loads the matching
			// page into the WebView.
			if(getIntent().getStringExtra("title").equals(getString(R.string.intell_property_trust))){
				urlPath = MyURL.PATENT_INSTITUTION;
				wv.loadUrl(MyURL.INTELL_PROPERTY_TRUST);
			}else if(getIntent().getStringExtra("title").equals(getString(R.string.g60_corridor_policy))){
				urlPath = MyURL.COMMON_CORRIDOR;
				wv.loadUrl(MyURL.COMMON_CORRIDOR_CONTENT);
			}else{
				urlPath = MyURL.COMMON_LESSON;
				wv.loadUrl(MyURL.COMMON_LESSON_INFO);
			}
			getData();
		}else{
			divLine.setVisibility(View.GONE);
			ptrlView.setVisibility(View.GONE);
			wv.setVisibility(View.GONE);
			failureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
		wv = null;
		backIb = null;
		ptrlView = null;
		listView = null;
		sAdapter = null;
		cAdapter = null;
		list = null;
		tmplist = null;
		// Stopping and nulling the queue also lets the delayed handlers in onRefresh and
		// onLoadMore see that the screen is gone.
		mQueue.stop();
		mQueue = null;
		urlPath = null;
		titleText = null;
		divLine = null;
		failureLayout = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	private void getData() {
		// The page number is concatenated onto urlPath, so page 2 requests urlPath followed by
		// "2".
		StringRequest stringRequest = new StringRequest(urlPath + pageNumber,new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject json = new JSONObject(arg0);
					if(getIntent().getStringExtra("title").equals(getString(R.string.intell_property_trust))){
						// When the array key is absent, nothing is added and pageCount keeps its
						// old value, yet the list is still redrawn from tmplist.
						JSONArray jsonArr = json.optJSONArray("agencys");
						if(jsonArr != null){
							pageCount = json.optInt("pageCount");
							for (int i = 0; i < jsonArr.length(); i++) {
								// getString throws on a missing field, which jumps to the catch
								// below. Items already added stay in tmplist, but list and the
								// adapter are not updated for this response.
								JSONObject js = jsonArr.getJSONObject(i);
								Map<String, String> m = new HashMap<String, String>();
								m.put("img_path", js.getString("dis_icon"));
								m.put("id", js.getString("id"));
								m.put("title", js.getString("title"));
								m.put("name", js.getString("name"));
								m.put("star", js.getString("stars"));
								tmplist.add(m);
							}
						}
					}else if(getIntent().getStringExtra("title").equals(getString(R.string.g60_corridor_policy))){
						JSONArray jsonArr = json.optJSONArray("corridors");
						if(jsonArr != null){
							pageCount =json.optInt("pageCount");
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject js = jsonArr.getJSONObject(i);
								Map<String, String> m = new HashMap<String, String>();
								m.put("id", js.getString("id"));
								// The corridor adapter reads name and memo, so title and
								// description are stored under those keys.
								m.put("name", js.getString("title"));
								m.put("memo", js.getString("description"));
								tmplist.add(m);
							}
						}
					}else{
						JSONArray jsonArr = json.optJSONArray("lessones");
						if(jsonArr != null){
							pageCount = json.optInt("pageCount");
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject js = jsonArr.getJSONObject(i);
								Map<String, String> m = new HashMap<String, String>();
								m.put("lesson_time", js.getString("lesson_time"));
								m.put("imgPath", js.getString("imgPath"));
								m.put("id", js.getString("id"));
								m.put("name", js.getString("name"));
								m.put("teacher", js.getString("teacher"));
								tmplist.add(m);
							}
						}
					}
					// Clearing and refilling keeps the adapter bound to the same list. With
					// tmplist holding pages 1 to 3 after two load-mores, list shows all three
					// pages.
					list.clear();
					list.addAll(tmplist);
					failureLayout.setVisibility(View.GONE);
					divLine.setVisibility(View.VISIBLE);
					wv.setVisibility(View.VISIBLE);
					ptrlView.setVisibility(View.VISIBLE);
					if(getIntent().getStringExtra("title").equals(getString(R.string.intell_property_trust))){
						// An adapter is created once per screen on the first successful response;
						// later responses only notify it.
						if(sAdapter == null){
							sAdapter = new ScienceInstitutionsAdapter(mContext, list);
							listView.setAdapter(sAdapter);
						}else{
							sAdapter.notifyDataSetChanged();
						}
					}else if(getIntent().getStringExtra("title").equals(getString(R.string.g60_corridor_policy))){
						if(pAdapter == null){
							pAdapter = new PolicyAdapter(mContext, list);
							listView.setAdapter(pAdapter);
						}else{
							pAdapter.notifyDataSetChanged();
						}
					}else{
						if(cAdapter == null){
							cAdapter = new MyCourseAdapter(mContext, list);
							listView.setAdapter(cAdapter);
						}else{
							cAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("TAG", arg0);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.e("TAG", arg0.getMessage(), arg0);
				// onDestroy nulls these fields, so an error arriving after the screen closed
				// returns here instead of touching views.
				if(ptrlView == null || divLine == null || wv == null || failureLayout == null)
					return; 
				ptrlView.setVisibility(View.GONE);
				divLine.setVisibility(View.GONE);
				wv.setVisibility(View.GONE);
				failureLayout.setVisibility(View.VISIBLE);
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.intell_property_trust_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(getIntent().getStringExtra("title").equals(getString(R.string.intell_property_trust))){
			// list shares positions with the adapter, so position indexes the tapped item.
			startActivity(new Intent(mContext,InstitutionDetailsActivity.class).putExtra("id", list.get(position).get("id")).putExtra("flag", 1));
		}else if(getIntent().getStringExtra("title").equals(getString(R.string.g60_corridor_policy))){
			startActivity(new Intent(mContext,PatentSubsidizeDetailsActivity.class).putExtra("id", list.get(position).get("id")).putExtra("title", "走廊政策详情"));
		}else{
			startActivity(new Intent(mContext,ExpertsDetailsActivity.class).putExtra("id", list.get(position).get("id")).putExtra("title", getString(R.string.course_details)).putExtra("id", list.get(position).get("id")));
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Work starts after 800 ms. refreshFinish is reported right after the request is queued,
		// not after its response.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// Restarting at page 1 and emptying tmplist makes the next response replace the
				// list instead of appending to it.
				pageNumber = 1;
				tmplist.clear();
				getData();
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// With pageCount 3 and pageNumber 3 no request is made, but loadmoreFinish still
				// reports success so the footer closes.
				if(pageCount>pageNumber){
					pageNumber++;
					getData();
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}
	
}
