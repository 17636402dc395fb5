/*
 * Shows the events the user has enrolled in as a paged, pull-to-refresh list, and can clear every
 * enrollment. getData fetches a page from the URL that MyURL.ENTERPRISE_ENROLL_STRETCH builds from
 * the session id and pageNumber. It appends entries to tmpList and enroll ids to clearStrID, then
 * refills list for the adapter. Listing and clearing use one endpoint each, whatever the user
 * nature. A return from the details screen reloads page 1 only for result code 6542.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.ActiveAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.view.CustomDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我参加的活动  拓展
 */
public class MyEventlActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{

	private ListView listview;
	private Context context;
	private RequestQueue mQueue;
	private ImageView notImage;
	/**
	 * One-based, like the other lists; the URL builder receives this value directly.
	 */
	private int pageNumber = 1;
	/**
	 * Defaults to 0, so load-more never requests a page before the first response sets it.
	 */
	private int pageCount;
	/**
	 * Each loaded enroll_id followed by a comma (e.g. "12,15,"). It is posted as str when
	 * clearing.
	 */
	private String clearStrID = "";
	private PullToRefreshLayout ptrl;
	private ActiveAdapter adapter;
	private TextView eventl_clear;
	private ImageButton eventl_finish;
	private List<Map<String, String>> list, tmpList;
	/**
	 * Nulls fields so late callbacks can detect teardown: the delayed handlers check mQueue, and
	 * the clear thread checks handler.
	 */
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
		context = null;
		mQueue.stop();
		mQueue = null;
		listview = null;
		adapter = null;
		list = null;
		tmpList = null;
		eventl_finish = null;
		eventl_clear = null;
		ptrl = null;
		clearStrID = null;
		notImage = null;
		setContentView(R.layout.activity_null);
		System.gc();
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_eventl);
		intview();
		getData();
	}
	/**
	 * context must be assigned before Volley.newRequestQueue uses it. list and tmpList must exist
	 * before getData runs in onCreate.
	 */
	private void intview(){
		context = this;
		ptrl = (PullToRefreshLayout) findViewById(R.id.my_join_eventl_refresh_view);
		ptrl.setOnRefreshListener(this);
		notImage = (ImageView) findViewById(R.id.my_join_eventl_null_image);
		eventl_finish = (ImageButton) findViewById(R.id.my_join_eventl_finish);
		list = new ArrayList<Map<String,String>>();
		tmpList =  new ArrayList<Map<String,String>>();
		mQueue = Volley.newRequestQueue(context);
		eventl_finish.setOnClickListener(new View.OnClickListener() {//返回
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		eventl_clear = (TextView) findViewById(R.id.my_join_eventl_clear);
		eventl_clear.setOnClickListener(new View.OnClickListener() {//清空
			
			@Override
			public void onClick(View v) {
				// The negative button is the one labelled for clearing, so clearEnrolls runs only
				// from it.
				CustomDialog.Builder builder = DialogUtils.showDeleteDialog(context, MyEventlActivity.this.getString(R.string.clear_content),
						MyEventlActivity.this.getString(R.string.clear_not_cancel), "取消");
				builder.setNegativeButton("清空", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clearEnrolls();
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		listview = (ListView) findViewById(R.id.my_join_eventl_listview);
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * Retry starts over at page 1. Emptying tmpList and clearStrID first keeps the old entries and
	 * ids from being appended to again.
	 */
	public void loadAfreshClick(View v) {
		clearStrID = "";
		pageNumber = 1;
		tmpList.clear();
		getData();
	}
	private void getData() {
		StringRequest stringRequest = new StringRequest(MyURL.ENTERPRISE_ENROLL_STRETCH(SPFUtils.getSessId(),pageNumber),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// If enrolls is missing, pageCount and tmpList are unchanged, but list
							// is still rebuilt from tmpList.
							JSONArray array = json.optJSONArray("enrolls");
							if (array != null) {
								pageCount = json.optInt("pageCount");
								for (int i = 0; i < array.length(); i++) {
									JSONObject js = array.getJSONObject(i);
									Map<String, String> m = new HashMap<String, String>();
									m.put("stretch_img", js.getString("dis_img"));//活动图片
									m.put("stretch_time", js.getString("timeStr"));//时间
									m.put("enrol_status", js.getString("enrol_status"));//活动状态
									// Both the activity id and the enrollment id are kept; item
									// clicks pass both, and clearing uses enroll_id.
									m.put("stretch_id", js.getString("stretch_id"));//活动id
									m.put("enroll_id", js.getString("enroll_id"));//报名id
									m.put("name", js.getString("title"));//活动名称
									m.put("stretch_type", js.getString("stretch_type"));
									// optString gives an empty string when enroll is absent. The
									// other keys use getString, which throws and abandons the rest
									// of the page.
									m.put("enroll", js.optString("enroll"));//报名人数
									tmpList.add(m);
									clearStrID = clearStrID + js.getString("enroll_id") + ",";
								}
							}
							// list always receives every accumulated page: after page 2, it holds
							// page 1's entries plus page 2's.
							list.clear();
							list.addAll(tmpList);
							if (list.size() > 0) {
								ptrl.setVisibility(View.VISIBLE);
								eventl_clear.setVisibility(View.VISIBLE);
								notImage.setVisibility(View.GONE);
								// The adapter is built once on the first non-empty result;
								// afterwards it is only notified, because it shares list.
								if (adapter == null) {
									adapter = new ActiveAdapter(context,list,
											2);
									listview.setAdapter(adapter);
								}
								else {
									adapter.notifyDataSetChanged();
								}
							} else {
								ptrl.setVisibility(View.GONE);
								eventl_clear.setVisibility(View.GONE);
								notImage.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							// On a parse failure, entries already added to tmpList remain, but
							// list and the views are not updated for this response.
							e.printStackTrace();
						}
						Log.d("TAG", response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						// The views can be null if the activity was destroyed before the error
						// arrived. On error all three are hidden.
						if (ptrl != null && notImage != null
								&& eventl_clear != null) {
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);
							eventl_clear.setVisibility(View.GONE);
						}
					}
				});
		mQueue.add(stringRequest);
	}
	/**
	 * 清空我参加的活动
	 */
	private void clearEnrolls() {
		// Posts clearStrID off the main thread. Message 819 follows a true status, 1092 any other
		// status; an exception sends nothing.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				String content = "";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
				nvps.add(new BasicNameValuePair("str", clearStrID));
				try {
					content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_ENROLL_DELETE,nvps);
					JSONObject json = new JSONObject(content);
					if (json.optBoolean("status")) {
						if (handler != null) {
							handler.sendEmptyMessage(819);
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(1092);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	/**
	 * Created on the main thread during construction, so it may update views. On 819 the list is
	 * emptied; tmpList and clearStrID are left as they are.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 819) {
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					ptrl.setVisibility(View.GONE);
					eventl_clear.setVisibility(View.GONE);
					notImage.setVisibility(View.VISIBLE);
				}
				T.showShort(context, getString(R.string.empty_successful));
			} else if (msg.what == 1092) {
				T.showShort(context, getString(R.string.empty_failure));
			}
		};
	};
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Reloads page 1 after 800 ms. refreshFinish is reported right after queueing, before the
		// response.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				pageNumber = 1;
				clearStrID = "";
				tmpList.clear();
				getData();
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		};
		handler.sendEmptyMessageDelayed(0, 800);
	}
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// A page is requested only while pageCount exceeds pageNumber; the footer is
				// finished either way.
				if (pageCount > pageNumber) {
					pageNumber++;
					getData();
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		};
		handler.sendEmptyMessageDelayed(0, 800);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes both the activity id and the enrollment id, with flag 2 and over 3, under request
		// code 6008.
		startActivityForResult(new Intent(context, ActiveDetailsActivity.class)
		.putExtra("id", list.get(position).get("stretch_id")).putExtra("enroll_id", list.get(position).get("enroll_id"))
		.putExtra("flag", 2).putExtra("over", 3),6008);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6008) {
			// Only result code 6542 from the details screen triggers a reload; any other result
			// leaves the list as it is.
			if (resultCode == 6542) {
				pageNumber = 1;
				clearStrID = "";
				tmpList.clear();
				getData();
			}
		}
	}
}
