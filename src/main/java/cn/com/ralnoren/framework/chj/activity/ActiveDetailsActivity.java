/*
 * Shows one activity's details, fetched by the intent's "id". For activities that are not over, it
 * also shows a paged list of past activities of the same type and an enroll button. onCreate binds
 * the views, adjusts them from the intent's "flag" and "over" extras, then calls getData.
 * getData's response fills the header and records the enroll switches in isList, and when "over"
 * is not 3 it starts getOverData and may call getApplyState. Later pages load when a touch ends
 * near the bottom of the ScrollView, guarded by isFinish. Deletion runs on a worker thread and
 * reports back through handler.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.ActiveDetailsAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;
import cn.com.ralnoren.framework.chj.view.CustomDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动详情
 * 
 */
public class ActiveDetailsActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener {

	private Context context;
	// 报名的开关
	private String[] applyStr = { "isTelPhone", "isExporting", "isDoctor",
			"isCounty", "isDev_money", "isPeople", "isAbroad_people",
			"isNosh_people", "isContactor", "isDeveloper", "isOperating",
			"iEenterriseName", "isCollege", "isNature", "isMaincore" };
	/**
	 * Holds one single-key map per applyStr entry, in applyStr order, so index i of both refers to
	 * the same switch; each successful getData appends 15 entries, and the apply button reads them
	 * by index.
	 */
	private List<Map<String, Boolean>> isList;
	/**
	 * Set to false by onTouch when it asks for a page and back to true only after a page response
	 * with a true status is parsed, so repeated gestures cannot request pages while one is
	 * pending.
	 */
	private boolean isFinish = true;
	protected int pageNumber = 1;
	protected int pageCount = 1;
	// 适配器
	private ActiveDetailsAdapter adapter;
	/**
	 * Backs the adapter and is refilled from tmpList on each page, while tmpList accumulates the
	 * items of every page loaded since the last details load.
	 */
	private List<Map<String, String>> list;
	private List<Map<String, String>> tmpList;
	// 控件
	private ListView listView;
	private ScrollView scrollview;
	private ProgressBar loadBar;
	private TextView loadText;
	// 标题
	private ImageView imageView;
	private TextView nameText;
	private TextView timeText;
	private TextView addressText;
	private TextView classText;
	private WebView contentWebView;
	private LinearLayout failureLayout;
	private ImageButton clearBtn;// 清除
	private Button applyBtn;
	/**
	 * Taken from the response's "enroll" field and shown on the apply button.
	 */
	private int peopleApply = 0;
	/**
	 * Category id "1", "2" or "3", derived from the response's stretch_type and sent by
	 * getOverData; an unrecognised type leaves the previous value in place.
	 */
	protected String stretchTypeId;
	private RequestQueue mQueue;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by deleteActive after a successful delete; result code 6542 tells the caller the
			// activity was deleted.
			case 819:
				setResult(6542);
				finish();
				T.showShort(ActiveDetailsActivity.this, getString(R.string.delete_successful));
				break;
			// Posted when the delete response carries a false status; an exception in the thread
			// posts nothing at all.
			case 1092:
				T.showShort(ActiveDetailsActivity.this, getString(R.string.delete_failure));
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_details);
		// Order matters: views must be bound before setView changes them and before getData's
		// callbacks write into them.
		initView();
		setView();
		getData();
	}

	private void initView() {
		context = this;
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		listView = (ListView) findViewById(R.id.active_details_listview);
		imageView = (ImageView) findViewById(R.id.active_details_image);
		timeText = (TextView) findViewById(R.id.active_details_time);
		addressText = (TextView) findViewById(R.id.active_details_address);
		classText = (TextView) findViewById(R.id.active_details_class);
		contentWebView = (WebView) findViewById(R.id.active_details_content);
		nameText = (TextView) findViewById(R.id.active_details_name);
		clearBtn = (ImageButton) findViewById(R.id.active_details_clear_btn);
		applyBtn = (Button) findViewById(R.id.active_details_apply_btn);
		scrollview = (ScrollView) findViewById(R.id.active_details_scrollview);

		LinearLayout progressLayout = (LinearLayout) View
				.inflate(context, R.layout.load_listview_progress_bar, null);
		loadBar = (ProgressBar) progressLayout.findViewById(R.id.load_listview_progressbar);
		loadText = (TextView) progressLayout.findViewById(R.id.load_listview_text);

		scrollview.setOnTouchListener(this);
		// The footer holds the load progress bar and text; it is added as not selectable, so it
		// does not act as a clickable list item.
		listView.addFooterView(progressLayout, null, false);
		listView.setFocusable(false);
		listView.setOnItemClickListener(this);
		list = new ArrayList<Map<String, String>>();
		isList = new ArrayList<Map<String, Boolean>>();
		tmpList = new ArrayList<Map<String, String>>();

		// Volley delivers the callbacks of requests queued here on the main thread, which is why
		// the listeners below touch views directly.
		mQueue = Volley.newRequestQueue(context);
	}

	private void setView() {
		// flag 2 shows the delete button; over 3 marks a finished activity, so the past list is
		// hidden and the apply button is disabled with a closed label.
		if (getIntent().getIntExtra("flag", -1) == 2) {
			clearBtn.setVisibility(View.VISIBLE);
		}
		if (getIntent().getIntExtra("over", -1) == 3) {
			ImageView divIv = (ImageView) findViewById(R.id.active_details_div_imagview);
			divIv.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			applyBtn.setClickable(false);
			applyBtn.setTextColor(Color.WHITE);
			applyBtn.setBackgroundResource(R.drawable.sign_up_btn_background);
			applyBtn.setText(getString(R.string.sign_apply));
		}
	}

	/**
	 * Reruns getData without clearing isList, so a second success appends another 15 switch
	 * entries after the first; the apply button still reads indexes 0 to 14.
	 */
	public void loadAfreshClick(View v) {
		getData();
	}

	private void getData() {
		String urlPath;
		if (getIntent().getIntExtra("over", -1) != 3) {
			urlPath = MyURL.PREP_STRETCH_DETAILS + getIntent().getStringExtra("id");
		} else {
			urlPath = MyURL.OLD_STRETCH_DETAILS + getIntent().getStringExtra("id");
		}
		StringRequest stringRequest = new StringRequest(urlPath, new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					failureLayout.setVisibility(View.GONE);
					JSONObject js = new JSONObject(response);
					peopleApply = js.optInt("enroll");
					// Maps the type label to the category id, e.g. "金融活动" gives "2"; this must
					// happen before getOverData below, which puts stretchTypeId into its URL.
					if (js.optString("stretch_type").equals("科技活动")) {
						stretchTypeId = "1";
					} else if (js.optString("stretch_type").equals("金融活动")) {
						stretchTypeId = "2";
					} else if (js.optString("stretch_type").equals("精选活动")) {
						stretchTypeId = "3";
					}
					ImageLoader.getInstance().displayImage(
							MyURL.HEAD_URL + js.optString("disImg"), imageView);
					// Each field is written only when its text is not "null", which is what
					// optString yields for a JSON null; otherwise the layout's text stays.
					if (!"null".equals(js.optString("title"))) {
						nameText.setText(js.optString("title"));
					}
					if (!"null".equals(js.optString("timeStr"))) {
						timeText.setText(js.optString("timeStr"));
					}
					if (!"null".equals(js.optString("addr"))) {
						addressText.setText(js.optString("addr"));
					}
					if (!"null".equals(js.optString("org"))) {
						classText.setText(js.optString("org"));
					}
					if (!"null".equals(js.optString("content"))) {
						contentWebView.loadDataWithBaseURL(null,
								js.optString("content"), "text/html", "UTF-8", null);
						contentWebView
								.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
					}
					// Only activities that are not over show the count and the past list; tmpList
					// is cleared so the list restarts instead of appending to an earlier load.
					if (getIntent().getIntExtra("over", -1) != 3) {
						applyBtn.setText("马上报名(" + peopleApply + "人报名)");
						tmpList.clear();
						// so the past activities start again from their first page
						pageNumber = 1;
						getOverData();
					}
					// Records each switch for ActiveApplyActivity; a missing key becomes false
					// through optBoolean.
					for (int i = 0; i < applyStr.length; i++) {
						Map<String, Boolean> m = new HashMap<String, Boolean>();
						m.put(applyStr[i], js.optBoolean(applyStr[i]));
						isList.add(m);
					}

					if (getIntent().getIntExtra("over", -1) != 3) {
						// The enrolment state is checked only for a logged-in enterprise user, the
						// only kind of user the apply button lets through.
						if (SPFUtils.getLoginState()
								&& Help.enterprise.equals(SPFUtils.getUserNature())) {
							getApplyState();
						}
					}
				} catch (Exception e) {
					// A parse failure leaves the views partly filled and the failure layout
					// hidden.
					e.printStackTrace();
				}
				Log.d("TAG", response);
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				// The null check covers a callback that arrives after onDestroy has cleared the
				// field.
				if (failureLayout != null) {
					failureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		mQueue.add(stringRequest);
	}

	private void getApplyState() {
		StringRequest stringRequest = new StringRequest(MyURL.PREP_STRETCH_ISENROL(
				SPFUtils.getSessId(), getIntent().getStringExtra("id")), new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					JSONObject je = new JSONObject(response);
					// An invalid session logs the user out and opens the login screen; otherwise a
					// false status closes enrolment by disabling the button.
					if (je.optString("msg").equals(getString(R.string.session_invalid))) {
						SPFUtils.setLoginState(false);
						T.showShort(ActiveDetailsActivity.this,
								getString(R.string.user_info_failure));
						startActivity(new Intent(context, LoginActivity.class));
					} else if (!je.optBoolean("status")) {
						applyBtn.setClickable(false);
						applyBtn.setText(getString(R.string.sign_stop));
						applyBtn.setBackgroundResource(R.drawable.sign_up_btn_background);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("TAG", response);
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * 获取往期活动
	 */
	private void getOverData() {
		// pageNumber starts at 1, again on each details load, and is raised only in onTouch, so each
		// later call fetches the next page.
		StringRequest stringRequest = new StringRequest(MyURL.OLD_STRETCH(stretchTypeId,
				pageNumber), new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only a true status updates the list and resets isFinish; otherwise isFinish
					// stays as onTouch left it.
					if (json.optBoolean("status")) {
						JSONArray array = json.optJSONArray("oldStretchs");
						if (array != null) {
							// pageCount bounds onTouch's paging: with pageCount 3, pages 2 and 3
							// are fetched, and then the footer is hidden.
							pageCount = json.optInt("pageCount");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jn = array.getJSONObject(i);
								Map<String, String> m = new HashMap<String, String>();
								m.put("image", jn.getString("stretch_img"));
								m.put("address", jn.getString("org"));
								m.put("title", jn.getString("name"));
								m.put("time", jn.getString("stretch_time"));
								m.put("id", jn.getString("id"));
								tmpList.add(m);
							}
						}
						// list is refilled from tmpList, so the adapter, which holds list, sees
						// all pages; the adapter is created on the first page and only notified
						// afterwards.
						list.clear();
						list.addAll(tmpList);
						if (adapter == null) {
							adapter = new ActiveDetailsAdapter(context, list);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// The ListView is re-measured after each change because it sits inside the
						// ScrollView whose touches drive paging.
						Tools.setListViewHeightBasedOnChildren(listView,
								View.MeasureSpec.EXACTLY, true);
						isFinish = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("TAG", response);
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * 删除活动
	 */
	private void deleteActive() {
		Thread thread = new Thread() {
			// Runs the delete POST off the main thread, sending session_id and the intent's
			// "enroll_id" as form fields; the outcome reaches the main thread only through
			// handler.
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils
						.getSessId()));
				nvps.add(new BasicNameValuePair("str", getIntent()
						.getStringExtra("enroll_id")));
				try {
					String content = HttpUtils.getStringHttpClientPost(
							MyURL.ENTERPRISE_ENROLL_DELETE, nvps);
					JSONObject js = new JSONObject(content);
					if (js.optBoolean("status")) {
						// handler is null after onDestroy, so a result that arrives later is
						// dropped.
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

	public void activeDetailsClick(View v) {
		switch (v.getId()) {
		case R.id.active_details_back_btn:
			finish();
			break;
		case R.id.active_details_clear_btn:
			CustomDialog.Builder builder = DialogUtils.showDeleteDialog(context,
					getString(R.string.delete_active),
					getString(R.string.delete_not_cancel), "取消");
			// The negative button carries the delete label and is the one that triggers
			// deleteActive.
			builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteActive();
					dialog.dismiss();
				}
			}).create().show();
			break;
		case R.id.active_details_apply_btn:
			// A user who is not logged in goes to login, and a logged-in enterprise user gets the
			// apply form with every switch as a boolean extra plus the id; other users only get a
			// toast.
			if (SPFUtils.getLoginState()) {
				if (Help.enterprise.equals(SPFUtils.getUserNature())) {
					Intent it = new Intent(context, ActiveApplyActivity.class);
					// The size check skips the extras when no details response has been parsed
					// yet, so the index access cannot fail on an empty isList.
					if (applyStr.length > 0 && isList.size() > 0) {
						for (int i = 0; i < applyStr.length; i++) {
							it.putExtra(applyStr[i],
									isList.get(i).get(applyStr[i]));
						}
					}
					it.putExtra("id", getIntent().getStringExtra("id"));
					// Request code 6412 is matched in onActivityResult.
					startActivityForResult(it, 6412);
				} else {
					T.showLong(context, getString(R.string.enterprise_user_sign));
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 5219 result from the apply form is passed on to this screen's caller; isList is
		// cleared before getData, so the reload appends a fresh set of switches and the count is
		// refreshed.
		if (requestCode == 6412
				&& resultCode == 5219) {
			setResult(5219);
			isList.clear();
			getData();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		default:
			// Only the end of a gesture is checked; returning false below lets the ScrollView keep
			// scrolling normally.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				View view = ((ScrollView) v).getChildAt(0);
				// Near-bottom test with 30 px of slack: a child height of 2000, scrollY 1200 and a
				// view height of 780 give 1970 <= 1980, so the next page is requested.
				if (view.getMeasuredHeight() - 30 <= v.getScrollY() + v.getHeight()) {
					if (isFinish) {
						isFinish = false;
						// Once every page is loaded, the footer is hidden and isFinish stays
						// false, so later gestures do nothing.
						if (pageCount > pageNumber) {
							pageNumber++;
							getOverData();
						} else {
							loadBar.setVisibility(View.GONE);
							loadText.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A past activity opens in a new instance of this screen with over 3, so that screen uses
		// the old-details URL and shows neither a past list nor enrolment.
		startActivity(new Intent(context, ActiveDetailsActivity.class).putExtra(
				"id", list.get(position).get("id")).putExtra("flag", 1).putExtra(
				"over", 3));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// handler set to null makes a pending delete thread drop its result; stopping the queue
		// halts its dispatchers before the field is cleared.
		handler = null;
		context = null;
		listView = null;
		applyBtn = null;
		adapter = null;
		scrollview = null;
		loadBar = null;
		loadText = null;
		list = null;
		tmpList = null;
		isList = null;
		applyStr = null;
		imageView = null;
		nameText = null;
		timeText = null;
		addressText = null;
		classText = null;
		contentWebView = null;
		clearBtn = null;
		stretchTypeId = null;
		mQueue.stop();
		mQueue = null;
		failureLayout = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
