/*
 * Shows a paged list of records fetched with Volley from an enterprise or personal endpoint,
 * chosen by the stored user nature, and lets the user delete all loaded records in one request.
 * getData appends each page to tmpList, copies it into list for the adapter, and records every
 * loaded id in clearStrID. Pull-to-refresh, loadAfreshClick and a 6851 result from the detail
 * screen all reset the page number, tmpList and clearStrID before fetching again.
 * clearApplications posts clearStrID from a worker thread and reports back through handler, which
 * empties the list on the main thread. onDestroy nulls most fields, and the delayed and background
 * callbacks check for that before acting.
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
import cn.com.ralnoren.framework.chj.adapter.MyApplyForAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.Help;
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

public class MyApplyForActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	private Context context;
	/**
	 * Clear-all trigger: clicking it opens the confirm dialog, and it is shown or hidden together
	 * with the list.
	 */
	private TextView empty;
	private ListView listview;
	/**
	 * tmpList accumulates rows across loaded pages; list is the adapter's backing list and is
	 * refilled from tmpList after each response, so the adapter keeps the same instance.
	 */
	private List<Map<String, String>> list, tmpList;
	private MyApplyForAdapter adapter;
	private RequestQueue mQueue;
	private ImageButton finish;
	/**
	 * pageNumber is the page sent to the server and pageCount the total from the last response
	 * that had aptDevices; onLoadMore fetches only while pageCount > pageNumber.
	 */
	private int pageNumber = 1, pageCount = 1;
	private PullToRefreshLayout ptrl;
	/**
	 * Comma-terminated ids of every loaded row, e.g. rows 3 and 8 give "3,8,"; posted as str by
	 * clearApplications and reset together with pageNumber and tmpList.
	 */
	private String clearStrID = "";
	private ImageView notImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_apply_for);
		// intview must run first, because getData and its callbacks use mQueue, the lists and the
		// views it sets up.
		intview();
		getData();
	}

	private void intview() {
		context = this;
		notImage = (ImageView) findViewById(R.id.my_apply_for_null_imageview);
		empty = (TextView) findViewById(R.id.apply_for_empty);
		empty.setOnClickListener(this);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		finish = (ImageButton) findViewById(R.id.my_apply_for_finish);
		finish.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.my_apply_for_listview);
		list = new ArrayList<Map<String, String>>();
		tmpList = new ArrayList<Map<String, String>>();
		mQueue = Volley.newRequestQueue(context);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 indexes list directly, which lines up with the rows because the
				// adapter was built on that same list. Request code 7458 is matched in
				// onActivityResult.
				startActivityForResult(
						new Intent(
								context,
								ApplyForParticularsActivity.class)
								.putExtra("id", list.get(arg2).get("id")),
						7458);
			}
		});
	}

	public void loadAfreshClick(View v) {
		// All three resets are needed: without them page 1 would be appended to rows and ids
		// already held.
		clearStrID = "";
		pageNumber = 1;
		tmpList.clear();
		getData();
	}

	/**
	 * Builds the URL from the user nature, the id extra this activity was started with, the
	 * session id and pageNumber, then queues a GET whose listeners run on the main thread.
	 */
	private void getData() {
		String urlPath;
		if (Help.enterprise.equals(SPFUtils.getUserNature()))
			urlPath = MyURL.ENTERPRISE_APT_DEVICE_RECEIVE(getIntent()
					.getStringExtra("id"), SPFUtils.getSessId(), pageNumber);
		else
			urlPath = MyURL.PERSONAL_APT_DEVICE_RECEIVE(getIntent()
					.getStringExtra("id"), SPFUtils.getSessId(), pageNumber);
		StringRequest stringRequest = new StringRequest(urlPath,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject js = new JSONObject(response);
							// A msg equal to the session_invalid string means the session is no
							// longer valid: the login state is cleared and the login screen
							// opened, and the list is left untouched.
							if (js.optString("msg").equals(
									getString(R.string.session_invalid))) {
								SPFUtils.setLoginState(false);
								T.showLong(context,
										getString(R.string.user_info_failure));
								startActivity(new Intent(context,
										LoginActivity.class));
							} else {
								JSONArray array = js.optJSONArray("aptDevices");
								// When aptDevices is absent, pageCount keeps its old value and
								// list is still rebuilt from the rows already in tmpList.
								if (array != null) {
									pageCount = js.optInt("pageCount");
									for (int i = 0; i < array.length(); i++) {
										JSONObject j = array.optJSONObject(i);
										Map<String, String> m = new HashMap<String, String>();
										m.put("id", j.optString("id"));
										m.put("enterpriseName",
												j.optString("enterpriseName"));
										m.put("apt_date",
												j.optString("apt_date"));
										tmpList.add(m);
										clearStrID += j.optString("id") + ",";
									}
								}
								// Refilling the same list instance keeps the adapter's reference
								// valid, so notifyDataSetChanged is enough after the first page.
								list.clear();
								list.addAll(tmpList);
								// With rows, the refresh layout and clear trigger show and the
								// placeholder image hides; with none, the reverse.
								if (list.size() > 0) {
									ptrl.setVisibility(View.VISIBLE);
									empty.setVisibility(View.VISIBLE);
									notImage.setVisibility(View.GONE);
									if (adapter == null) {
										adapter = new MyApplyForAdapter(list,
												context);
										listview.setAdapter(adapter);
									} else
										adapter.notifyDataSetChanged();
								} else {
									ptrl.setVisibility(View.GONE);
									empty.setVisibility(View.GONE);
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
						// The null checks cover a failure delivered after onDestroy nulled these
						// views. On error all three are hidden, the placeholder included.
						if (ptrl != null && notImage != null && empty != null) {
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);
							empty.setVisibility(View.GONE);
						}
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_apply_for_finish:
			finish();
			break;
		case R.id.apply_for_empty:
			CustomDialog.Builder dialog = DialogUtils.showDeleteDialog(context,
					getString(R.string.clear_content),
					getString(R.string.clear_not_cancel), "取消");
			// Only this negative button runs clearApplications; the other button just closes the
			// dialog.
			dialog.setNegativeButton("清空",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							clearApplications();
							dialog.dismiss();
						}
					}).create().show();
			break;
		}
	}

	/**
	 * The blocking HTTP post runs on a new thread; its outcome goes to handler as message 1092
	 * when status is true and 1365 otherwise.
	 */
	private void clearApplications() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils
						.getSessId()));
				// clearStrID is read when the thread runs, so it holds the ids of every page
				// loaded up to that point.
				nvps.add(new BasicNameValuePair("str", clearStrID));
				try {
					String content = "";
					if (Help.enterprise.equals(SPFUtils
							.getUserNature()))
						content = HttpUtils
								.getStringHttpClientPost(
										MyURL.ENTERPRISE_APT_DEVICE_RECEIVE_DELETE,
										nvps);
					else
						content = HttpUtils
								.getStringHttpClientPost(
										MyURL.PERSONAL_APT_DEVICE_RECEIVE_DELETE,
										nvps);
					JSONObject js = new JSONObject(content);
					if (js.optBoolean("status")) {
						// handler is null after onDestroy, so a post that finishes late sends
						// nothing.
						if (handler != null)
							handler.sendEmptyMessage(1092);
					} else {
						if (handler != null)
							handler.sendEmptyMessage(1365);
					}
				} catch (Exception e) {
					// A network or JSON exception is only printed; no message is sent, so no toast
					// appears.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views and list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1092:
				list.clear();
				// The views change only if an adapter exists, i.e. a non-empty page was shown
				// before.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					ptrl.setVisibility(View.GONE);
					empty.setVisibility(View.GONE);
					notImage.setVisibility(View.VISIBLE);
				}
				T.showShort(context,
						getString(R.string.empty_successful));
				break;
			case 1365:
				T.showShort(context, getString(R.string.empty_failure));
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 7458 is the request code used when opening the detail screen; a 6851 result from it
		// reloads from page 1 with cleared ids and rows.
		if (requestCode == 7458
				&& resultCode == 6851) {
			pageNumber = 1;
			clearStrID = "";
			tmpList.clear();
			getData();
		}
	}

	/**
	 * The reset and fetch run 800 ms later through a main-thread Handler; refreshFinish reports
	 * success as soon as the request is queued, before its response arrives.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				tmpList.clear();
				pageNumber = 1;
				clearStrID = "";
				getData();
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
				// Example: with pageCount 3, successive loads move pageNumber from 1 to 2 to 3; at
				// 3 the test fails and only loadmoreFinish runs.
				if (pageCount > pageNumber) {
					pageNumber++;
					getData();
				}
				pullToRefreshLayout
						.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
		context = null;
		mQueue.stop();
		mQueue = null;
		ptrl = null;
		listview = null;
		list = null;
		tmpList = null;
		adapter = null;
		empty = null;
		finish = null;
		clearStrID = null;
		notImage = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

}
