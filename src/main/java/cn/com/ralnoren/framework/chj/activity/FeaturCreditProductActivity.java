/*
 * Shows a paged list of special credit products fetched with Volley, with pull-to-refresh and
 * load-more. getData requests the page in pageNumber and appends the parsed items to tmpList. It
 * then copies tmpList into list, which backs the adapter, so list holds every page loaded since
 * the last refresh. onRefresh resets the page and the buffer, onLoadMore advances pageNumber while
 * pages remain, and tapping an item opens its detail page by id. An invalid-session reply logs the
 * user out and opens the login screen.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.AdvisoryCommitteeAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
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
 * 特色信贷产品
 * 
 */
public class FeaturCreditProductActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	private ListView listview; // 信贷产品列表
	private RequestQueue mQueue;
	private ImageButton featur_credit_product_finish; // 返回
	private PullToRefreshLayout ptrl; // 下拉刷新控件
	/**
	 * Set from the server's pageCount; it starts at 1, so load-more does nothing before the first
	 * reply.
	 */
	private int pageCount = 1; // 总页数
	/**
	 * The page getData requests next, appended directly to the list URL.
	 */
	private int pageNumber = 1; // 页数
	private ImageView notImage; // 无数据时显示的图片
	private Context context;
	private List<Map<String, String>> list;
	/**
	 * Accumulates items across pages; list is refilled from it after each reply.
	 */
	private List<Map<String, String>> tmpList;
	private AdvisoryCommitteeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_featur_credit_product);
		intview();
		getData();
	}

	private void intview() {
		context = this;
		notImage = (ImageView) findViewById(R.id.featur_credit_null_imageview);
		featur_credit_product_finish = (ImageButton) findViewById(R.id.credit_product_finish);
		featur_credit_product_finish.setOnClickListener(this);

		ptrl = (PullToRefreshLayout) findViewById(R.id.featur_credit_refresh_view);
		ptrl.setOnRefreshListener(this);
		listview = (ListView) findViewById(R.id.featur_credit_product_listview);
		list = new ArrayList<Map<String, String>>();
		tmpList = new ArrayList<Map<String, String>>();
		// One queue for this screen, stopped and dropped in onDestroy.
		mQueue = Volley.newRequestQueue(context);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes list directly, so list must match what the adapter
				// shows.
				startActivity(new Intent(context, FeatureCreditActivity.class).putExtra("id",
						list.get(arg2).get("id")));
			}
		});
	}

	public void loadAfreshClick(View v) {
		getData();
	}

	public void getData() {
		StringRequest stringRequest = new StringRequest(
				MyURL.CHARACTERISTICS_OF_CREDIT_PRODUCTS + pageNumber,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.optString("msg").equals(
									getString(R.string.session_invalid))) {
								SPFUtils.setLoginState(false);
								T.showLong(context,getString(R.string.user_info_failure));
								startActivity(new Intent(context,LoginActivity.class));
							} else {
								JSONArray array = json
										.optJSONArray("specilLoanses");
								if (array != null) {
									pageCount = json.optInt("pageCount");
									for (int i = 0; i < array.length(); i++) {
										JSONObject twicejson = array
												.optJSONObject(i);
										Map<String, String> m = new HashMap<String, String>();
										m.put("id", twicejson.optString("id"));
										// The adapter reads these keys, so the title goes under
										// "memo" and the image path under "head_img_path".
										m.put("memo", twicejson.optString("title"));
										m.put("name", twicejson.optString("name"));
										m.put("head_img_path", twicejson.optString("path"));
										tmpList.add(m);
									}
								}
								// Clearing and refilling keeps list the same object the adapter
								// holds, so after the first reply notifyDataSetChanged is enough.
								list.clear();
								list.addAll(tmpList);
								if (list.size() > 0) {
									notImage.setVisibility(View.GONE);
									ptrl.setVisibility(View.VISIBLE);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									} else {
										adapter = new AdvisoryCommitteeAdapter(
												context, list);
										listview.setAdapter(adapter);
									}
								} else {
									// With no items at all, the empty-data image replaces the list
									// area.
									ptrl.setVisibility(View.GONE);
									notImage.setVisibility(View.VISIBLE);
								}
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
						// These fields are null after onDestroy, so a late error must not touch
						// them.
						if (ptrl != null && notImage != null) {
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);
						}
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.credit_product_finish:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The handler delays the reset and reload by 800 ms.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				tmpList.clear();
				pageNumber = 1;
				getData();
				// Reports the refresh as finished as soon as the request is queued, not when the
				// reply arrives.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// Example: with pageCount 3 and pageNumber 3, no request is made, yet the
				// load-more indicator is still closed.
				if (pageCount > pageNumber) {
					pageNumber++;
					getData();
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		list = null;
		tmpList = null;
		listview = null;
		adapter = null;
		featur_credit_product_finish = null;
		ptrl = null;
		notImage = null;
		// Stops the queue's dispatchers before the reference is dropped.
		mQueue.stop();
		mQueue = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

}
