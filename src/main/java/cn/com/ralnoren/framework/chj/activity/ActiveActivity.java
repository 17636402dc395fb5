/*
 * Lists activities fetched from the server page by page, filtered by a date choice and a category
 * choice picked from drop-down popups. getData builds the URL from stretchTypeId, pageNumber and
 * dateTag, appends each parsed page to tmpList, and copies tmpList into mList, the list shown by
 * ActiveAdapter. Pull-down refresh, every filter change and a matching activity result reset
 * pageNumber to 1 and clear tmpList first, while load-more raises pageNumber only while it is
 * below pageCount from the last response. getClassScreen fills the category list, and the category
 * popup opens only after that list has entries.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.ActiveAdapter;
import cn.com.ralnoren.framework.chj.adapter.SingAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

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
 * 活动
 * 
 */
public class ActiveActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private Context mContext;
	private ListView mListview;
	private ActiveAdapter adapter;
	private PullToRefreshLayout ptrl;
	/**
	 * tmpList accumulates every loaded page; mList is the list handed to the adapter and is
	 * refilled from tmpList after each parsed response.
	 */
	private List<Map<String, String>> mList, tmpList, clists;
	private TextView timeText;
	private ImageView timeImage;

	/**
	 * Paired with timeId by index to build the date filter options, so both arrays must keep the
	 * same length and order; 全部 pairs with the empty id.
	 */
	private String[] timeStr = { "全部", "今天", "明天", "近一周" };
	private String[] timeId = { "", "1", "2", "3" };
	protected String dateTag = "";
	private TextView classText;
	private ImageView classImage;

	private List<Map<String, String>> claScreenList;
	private String stretchTypeId = "";
	/**
	 * pageNumber is the page requested the next time getData runs; pageCount comes from the latest
	 * response and bounds load-more.
	 */
	private int pageNumber = 1, pageCount = 1;
	private ImageView notImage;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		initView();
		// Both requests are queued together; their callbacks use the lists and views created in
		// initView, so initView must run first.
		getClassScreen();
		getData(1);
	}

	private void initView() {
		mContext = this;
		ptrl = (PullToRefreshLayout) findViewById(R.id.active_refresh_view);
		mListview = (ListView) findViewById(R.id.active_listview);
		timeText = (TextView) findViewById(R.id.active_time_screen_text);
		classText = (TextView) findViewById(R.id.active_class_screen_text);
		timeImage = (ImageView) findViewById(R.id.active_time_screen_image);
		classImage = (ImageView) findViewById(R.id.active_class_screen_image);
		notImage = (ImageView) findViewById(R.id.active_null_image);

		ptrl.setOnRefreshListener(this);
		mListview.setOnItemClickListener(this);
		clists = new ArrayList<Map<String, String>>();
		claScreenList = new ArrayList<Map<String, String>>();
		mList = new ArrayList<Map<String, String>>();
		tmpList = new ArrayList<Map<String, String>>();
		mQueue = Volley.newRequestQueue(mContext);

		// A caller passing stretchTypeId "3" opens the screen with that category already set and
		// labelled, so the first getData filters by it.
		if ("3".equals(getIntent().getStringExtra("stretchTypeId"))) {
			classText.setText("精选活动");
			stretchTypeId = "3";
		}

		for (int i = 0; i < timeStr.length; i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("name", timeStr[i]);
			m.put("id", timeId[i]);
			clists.add(m);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mList directly; request code 6412 is what onActivityResult checks
		// before reloading the list.
		startActivityForResult(
				new Intent(mContext, ActiveDetailsActivity.class).putExtra("id",
						mList.get(position).get("id")).putExtra("flag", 1).putExtra(
						"stretchId", stretchTypeId), 6412);
	}

	public void loadAfreshClick(View v) {
		getClassScreen();
		getData(1);
	}

	public void activeClick(View v) {
		switch (v.getId()) {
		case R.id.active_back_btn:// 返回键
			finish();
			break;
		case R.id.active_time_screen_btn:// 时间筛选
			setTimeBtnStyle();
			showPopupWindows(v, clists, 1);
			break;
		case R.id.active_class_screen_btn:// 分类筛选
			// The category list is empty until getClassScreen gets a response, so the popup stays
			// closed until then; a response always adds at least the leading 全部活动 entry.
			if (claScreenList.size() > 0) {
				setClassBtnStyle();
				showPopupWindows(v, claScreenList, 2);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 弹出窗口视图
	 * 
	 * @param view
	 * @param clist
	 * @param index
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindows(View view,
			final List<Map<String, String>> clist, final int index) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.popup_window_goods_list, null);

		ListView clistview = (ListView) v
				.findViewById(R.id.popup_windows_screen_listview);
		clistview.setAdapter(new SingAdapter(this, clist));
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the whole window to half opacity while the popup is open; the dismiss listener
		// restores it to 1 and resets the filter styles.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		final PopupWindow popupWindow = new PopupWindow(v,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);

		clistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long itemId) {
				// Index 2 sets the category filter and index 1 the date filter; either way the
				// page and the accumulated items are reset, so the new filter's results replace
				// the old ones instead of being appended.
				if (index == 2) {
					stretchTypeId = clist.get(pos).get("id");
					classText.setText(clist.get(pos).get("name"));
				} else if (index == 1) {
					dateTag = clist.get(pos).get("id");
					timeText.setText(clist.get(pos).get("name"));
				}
				pageNumber = 1;
				tmpList.clear();
				getData(1);

				popupWindow.dismiss();

			}
		});

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets touches reach the popup's own views normally.
				return false;
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				setDefaultStyle();
			}
		});
		// On older platform versions a PopupWindow needs a background drawable to close on an
		// outside touch or the back key.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white));
		popupWindow.showAsDropDown(view);
	}

	/**
	 * 获取活动列表
	 * 
	 */
	private void getData(final int flag) {
		// Flag 1 is the normal path and flag 2 forces the public URL. A logged-in enterprise user
		// gets the session URL unless flag is 2, which the response handler passes when retrying
		// after an invalid-session reply, so the retry cannot loop back to the session URL.
		String urlPath = null;
		if (SPFUtils.getLoginState()
				&& Help.enterprise.equals(SPFUtils.getUserNature()) && flag != 2)
			urlPath = MyURL.PREP_STRETCH_LOGIN(SPFUtils.getSessId(),
					stretchTypeId, pageNumber, dateTag);
		else
			urlPath = MyURL.PREP_STRETCH(stretchTypeId, pageNumber, dateTag);

		StringRequest stringRequest = new StringRequest(urlPath,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Compares the reply's msg with the session_invalid string resource;
							// on a match nothing is parsed and the same page is requested again
							// without the session.
							if (new JSONObject(response).optString("msg").equals(
									getString(R.string.session_invalid)))
								getData(2);
							else {
								JSONObject json = new JSONObject(response);
								JSONArray array = json.optJSONArray("prepStretchs");
								// Without a prepStretchs array, pageCount keeps its old value and
								// nothing is appended, but mList is still refilled from tmpList
								// below.
								if (array != null) {
									pageCount = json.optInt("pageCount");

									for (int i = 0; i < array.length(); i++) {
										JSONObject js = array.getJSONObject(i);
										Map<String, String> m = new HashMap<String, String>();
										// enrol_status is stored only when the user is logged in
										// as an enterprise.
										if (SPFUtils.getLoginState()
												&& Help.enterprise.equals(SPFUtils.getUserNature()))
											m.put("enrol_status", js.optString("enrol_status"));
										// getString throws when a key is missing; the exception
										// skips the mList refresh below, while items already
										// appended from this page stay in tmpList.
										m.put("id", js.getString("id"));
										m.put("stretch_img", js.getString("stretch_img"));
										m.put("name", js.getString("name"));
										m.put("org", js.getString("org"));
										m.put("isEnrol", js.getString("isEnrol"));
										m.put("enroll", js.optString("enroll"));
										m.put("stretch_type", js.getString("type_title"));
										m.put("stretch_time", js.getString("stretch_time"));
										tmpList.add(m);
									}
								}
								// mList is cleared and refilled in place, so the list object given
								// to the adapter stays the same; for example, page 1 with 10 items
								// and then page 2 with 10 leaves 20 in both tmpList and mList.
								mList.clear();
								mList.addAll(tmpList);
								if (mList.size() > 0) {
									notImage.setVisibility(View.GONE);
									ptrl.setVisibility(View.VISIBLE);
									// The adapter is created on the first non-empty result and
									// only notified after that.
									if (adapter == null) {
										adapter = new ActiveAdapter(mContext, mList, 1);
										mListview.setAdapter(adapter);
									} else
										adapter.notifyDataSetChanged();
								} else {
									// An empty result hides the list area and shows the
									// empty-state image.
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

						// onDestroy nulls these fields, so the check skips the views when a
						// failure arrives after the screen is gone; otherwise both are hidden.
						if (ptrl != null && notImage != null) {
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);
						}

					}
				});
		mQueue.add(stringRequest);

	}

	/**
	 * 获取活动分类列表
	 * 
	 */
	private void getClassScreen() {
		StringRequest stringRequest = new StringRequest(MyURL.STRETCH_TYPE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray array = new JSONObject(response)
									.optJSONArray("stretch_types");
							// Rebuilt on each call, so retries through loadAfreshClick do not
							// duplicate entries; the leading entry with id "0" is the 全部活动 choice.
							claScreenList.clear();
							Map<String, String> m1 = new HashMap<String, String>();
							m1.put("id", "0");
							m1.put("name", "全部活动");
							claScreenList.add(m1);

							// If stretch_types is missing, array is null and array.length()
							// throws; the catch then leaves only the leading entry in the list.
							for (int i = 0; i < array.length(); i++) {
								JSONObject j = array.getJSONObject(i);
								Map<String, String> m = new HashMap<String, String>();
								m.put("id", j.getString("id"));
								m.put("name", j.getString("title"));
								claScreenList.add(m);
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
	 * 时间筛选点击的状态
	 */
	private void setTimeBtnStyle() {
		// The selected filter gets the highlight colour and the selected arrow, while the other
		// filter returns to grey.
		timeText.setTextColor(Color.parseColor("#41C3FF"));
		timeImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.classify_subclass_select_03));
		classText.setTextColor(Color.parseColor("#9A9A9A"));
		classImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.classify_subclass_03));
	}

	/**
	 * 分类筛选点击的状态
	 */
	private void setClassBtnStyle() {
		classText.setTextColor(Color.parseColor("#41C3FF"));
		classImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.classify_subclass_select_03));
		timeText.setTextColor(Color.parseColor("#9A9A9A"));
		timeImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.classify_subclass_03));
	}

	/**
	 * 默认筛选点击的状态
	 */
	private void setDefaultStyle() {
		timeText.setTextColor(Color.parseColor("#9A9A9A"));
		timeImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.classify_subclass_03));
		classText.setTextColor(Color.parseColor("#9A9A9A"));
		classImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.classify_subclass_03));
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				pageNumber = 1;
				tmpList.clear();
				getData(1);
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
				// Fetches the next page only while pages remain: with pageCount 3 and pageNumber 3
				// nothing is requested, but the load-more indicator is still finished.
				if (pageCount > pageNumber) {
					pageNumber++;
					getData(1);
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 1 only when the screen started for request 6412 returns result 5219;
		// any other result keeps the current list.
		if (requestCode == 6412 && resultCode == 5219) {
			tmpList.clear();
			pageNumber = 1;
			getData(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
		mListview = null;
		adapter = null;
		ptrl = null;
		mList = null;
		tmpList = null;
		timeText = null;
		timeImage = null;
		clists = null;
		timeStr = null;
		timeId = null;
		dateTag = null;
		classText = null;
		classImage = null;
		claScreenList = null;
		stretchTypeId = null;
		notImage = null;
		// Stops the queue's dispatching before the reference is dropped, since it cannot be
		// reached afterwards.
		mQueue.stop();
		mQueue = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
