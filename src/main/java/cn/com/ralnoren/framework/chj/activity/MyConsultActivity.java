/*
 * Shows a paged list of consultation entries from an enterprise or personal endpoint, chosen by
 * the stored user nature, with a clear-all action that deletes every loaded entry in one post.
 * getData appends each page's rows to tmpList, copies them into list for the adapter, and extends
 * clearStrID with each row's id. Pull-to-refresh, loadAfreshClick and a 4895 result from the
 * detail screen reset to page 1 and fetch again. clearConsults posts on a worker thread and
 * reports through handler, which empties the list on the main thread; onDestroy stops the queue
 * and nulls fields that the delayed callbacks and the clear thread check.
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
import cn.com.ralnoren.framework.chj.adapter.AdvisoryCommitteeAdapter;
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

/**
 * Clicks are handled by anonymous listeners set in intview, so only the refresh callbacks are
 * implemented here.
 */
public class MyConsultActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private Context context;
	private ListView listview;
	private AdvisoryCommitteeAdapter adapter;
	/**
	 * tmpList accumulates rows across loaded pages; list is the adapter's backing list, refilled
	 * from tmpList after each response so the adapter keeps the same instance.
	 */
	private List<Map<String, String>> list, tmpList;
	/**
	 * pageNumber is the page sent to the server and pageCount the total from the last response
	 * that had pres; onLoadMore fetches only while pageCount > pageNumber.
	 */
	private int pageNumber = 1, pageCount = 1;
	private RequestQueue mQueue;
	private PullToRefreshLayout ptrl;
	/**
	 * Clear-all trigger, visible only while the list has rows.
	 */
	private TextView consult_clear;
	/**
	 * Comma-terminated ids of all loaded rows, e.g. "3,8,", sent as str by clearConsults. It has to be
	 * reset together with pageNumber and tmpList.
	 */
	private String clearStrID = "";
	private ImageView notImage;
	private ImageButton consult_finish;

	@Override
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
		consult_finish = null;
		consult_clear = null;
		ptrl = null;
		clearStrID = null;
		notImage = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consult);
		// intview must run first, because getData and its callbacks use mQueue, the lists and the
		// views it sets up.
		intview();
		getData();
	}

	private void intview() {
		context = this;
		notImage = (ImageView) findViewById(R.id.my_consult_null_imageview);
		ptrl = (PullToRefreshLayout) findViewById(R.id.consult_refresh_view);
		ptrl.setOnRefreshListener(this);
		consult_clear = (TextView) findViewById(R.id.consult_clear);
		list = new ArrayList<Map<String, String>>();
		tmpList = new ArrayList<Map<String, String>>();
		mQueue = Volley.newRequestQueue(context);
		consult_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder dialog = DialogUtils.showDeleteDialog(
						context, getString(R.string.clear_content),
						getString(R.string.clear_not_cancel), "取消");
				// Only this negative button runs clearConsults; the other button just closes the
				// dialog.
				dialog.setNegativeButton("清空",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								clearConsults();
								dialog.dismiss();
							}
						}).create().show();
			}
		});
		consult_finish = (ImageButton) findViewById(R.id.consult_finish);
		consult_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.consult_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 indexes list, the adapter's own list. Request code 6603 is matched
				// in onActivityResult.
				startActivityForResult(
						new Intent(context, ConsultParticularsActivity.class)
								.putExtra("id", list.get(arg2).get("id")),
						6603);
			}
		});
	}

	public void loadAfreshClick(View v) {
		// All three resets are needed: without them page 1 would be appended to rows and ids
		// already held.
		pageNumber = 1;
		tmpList.clear();
		clearStrID = "";
		getData();
	}

	/**
	 * The URL takes only pageNumber and the session id; the GET response is parsed on the main
	 * thread.
	 */
	private void getData() {
		String urlPath;
		if (Help.enterprise.equals(SPFUtils.getUserNature()))
			urlPath = MyURL.ENTERPRISE_PROFESSIONAL_LIST(pageNumber,
					SPFUtils.getSessId());
		else
			urlPath = MyURL.PERSONAL_PROFESSIONAL_LIST(pageNumber,
					SPFUtils.getSessId());
		StringRequest stringRequest = new StringRequest(urlPath,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// When pres is absent, pageCount keeps its old value and list is still
							// rebuilt from the rows already in tmpList.
							JSONArray array = json.optJSONArray("pres");
							if (array != null) {
								pageCount = json.optInt("pageCount");
								for (int i = 0; i < array.length(); i++) {
									// getJSONObject and getString throw when an entry or key is
									// missing, which skips the rest of this response, list refresh
									// included; rows appended before that stay in tmpList.
									JSONObject js = array.getJSONObject(i);
									Map<String, String> m = new HashMap<String, String>();
									// Keys are renamed for the adapter: professional_img becomes
									// head_img_path, professional_title memo, professional_name
									// name; only the image uses optString, so a missing image
									// yields an empty string.
									m.put("head_img_path",
											js.optString("professional_img"));
									m.put("id", js.getString("id"));
									m.put("professional_id",
											js.getString("professional_id"));
									m.put("memo",
											js.getString("professional_title"));
									m.put("name",
											js.getString("professional_name"));
									clearStrID += js.getString("id") + ",";
									tmpList.add(m);
								}
							}
							// Refilling the same list instance keeps the adapter's reference
							// valid, so notifyDataSetChanged is enough after the first page.
							list.clear();
							list.addAll(tmpList);
							// With rows, the refresh layout and clear trigger show and the
							// placeholder hides; with none, the reverse.
							if (list.size() > 0) {
								ptrl.setVisibility(View.VISIBLE);
								consult_clear.setVisibility(View.VISIBLE);
								notImage.setVisibility(View.GONE);
								if (adapter == null) {
									adapter = new AdvisoryCommitteeAdapter(
											context, list);
									listview.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								ptrl.setVisibility(View.GONE);
								consult_clear.setVisibility(View.GONE);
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
						// The null checks cover a failure delivered after onDestroy nulled these
						// views; on error all three are hidden.
						if (ptrl != null && notImage != null
								&& consult_clear != null) {
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);
							consult_clear.setVisibility(View.GONE);
						}
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * The blocking HTTP post runs on a new thread; its outcome goes to handler as message 819 when
	 * status is true and 1092 otherwise.
	 */
	private void clearConsults() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id",
						SPFUtils.getSessId()));
				// clearStrID is read when the thread runs, so it holds the ids of every page
				// loaded up to that point.
				nvps.add(new BasicNameValuePair("str", clearStrID));
				try {
					String content = "";
					if (Help.enterprise.equals(SPFUtils.getUserNature()))
						content = HttpUtils.getStringHttpClientPost(
								MyURL.ENTERPRISE_REGISTER_DELETE, nvps);
					else
						content = HttpUtils.getStringHttpClientPost(
								MyURL.PERSONAL_REGISTER_DELETE, nvps);
					JSONObject js = new JSONObject(content);
					if (js.optBoolean("status")) {
						// handler is null after onDestroy, so a post that finishes late sends
						// nothing.
						if (handler != null)
							handler.sendEmptyMessage(819);
					} else {
						if (handler != null)
							handler.sendEmptyMessage(1092);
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
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 819) {
				list.clear();
				// The views change only if an adapter exists, i.e. a non-empty page was shown
				// before.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					ptrl.setVisibility(View.GONE);
					consult_clear.setVisibility(View.GONE);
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
		// 下拉刷新操作
		new Handler() {
			// The reset and fetch run 800 ms after the pull; refreshFinish reports success as soon
			// as the request is queued, before its response arrives.
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				pageNumber = 1;
				tmpList.clear();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 6603 is the request code used when opening the detail screen; a 4895 result from it
		// reloads from page 1 with cleared ids and rows.
		if (requestCode == 6603
				&& resultCode == 4895) {
			pageNumber = 1;
			clearStrID = "";
			tmpList.clear();
			getData();
		}
	}

}
