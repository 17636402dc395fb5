/*
 * Shows a paged list of service platforms fetched with Volley and lets the user filter it by a
 * platform type chosen from a popup. onCreate builds the views and the request queue, then
 * requests the type list into clist and the first page of platforms. getData builds its URL from
 * pid and pageNumber, appends each page's rows to tmpList and copies them into list, which the
 * adapter shows. Choosing a type or pulling to refresh resets pageNumber to 1 and clears tmpList
 * before calling getData; load-more asks for the next page while pageCount allows it.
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
import cn.com.ralnoren.framework.chj.adapter.ScienceInstitutionsAdapter;
import cn.com.ralnoren.framework.chj.adapter.SingAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
import cn.com.ralnoren.framework.chj.utils.Tools;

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
 * 
 * ********************************
 * @ClassName: CommonServicePlatformsActivity   
 * @Description: 公共服务平台列表
 * *******************************
 */
public class CommonServicePlatformsActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout ptrl;
	private ListView mListview;
	/**
	 * Backing list held by the adapter; it is refilled in place from tmpList so the adapter's
	 * reference stays valid.
	 */
	private List<Map<String, String>> list;
	/**
	 * Accumulates the rows of every page loaded under the current filter; it is cleared only when
	 * loading restarts at page 1.
	 */
	private List<Map<String, String>> tmpList;
	private TextView screenText;
	private ImageView screenImage, notImage;
	private ScienceInstitutionsAdapter adapter;
	/**
	 * pageNumber is the last page requested and pageCount the total reported by the server;
	 * onLoadMore requests another page only while pageCount > pageNumber.
	 */
	private int pageNumber = 1, pageCount = 1;
	private Context mContext;
	/**
	 * Filter options: an "all" entry with an empty id first, then the types from the server.
	 */
	private List<Map<String, String>> clist;
	/**
	 * Selected type id; the empty string selects all categories when passed to MyURL.PLANTFORM.
	 */
	private String pid = "";
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_service_platforms);
		initView();
		getPlantformType();
		getData();
	}

	private void initView() {
		mContext = this;
		ptrl = (PullToRefreshLayout) findViewById(R.id.common_service_plat_refresh_view);
		mListview = (ListView) findViewById(R.id.common_service_plat_listview);
		screenText = (TextView) findViewById(R.id.common_service_plat_screen_text);
		screenImage = (ImageView) findViewById(R.id.common_service_plat_screen_image);
		notImage = (ImageView) findViewById(R.id.common_service_null_imageview);
		ptrl.setOnRefreshListener(this);
		mListview.setOnItemClickListener(this);
		list = new ArrayList<Map<String, String>>();
		clist = new ArrayList<Map<String, String>>();
		tmpList = new ArrayList<Map<String, String>>();
		mQueue = Volley.newRequestQueue(mContext);
	}

	/**
	 * @Title: loadAfreshClick
	 * @Description: 重新加载按钮
	 * @param v    
	 * @return void    
	 */
	public void loadAfreshClick(View v) {
		// Reissues both requests with the current pid and pageNumber, without clearing tmpList.
		getPlantformType();
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list, which is the list the adapter displays, so the row's "id" matches
		// the tapped item.
		startActivity(new Intent(mContext, InstitutionDetailsActivity.class).putExtra("id", list.get(position).get("id")).putExtra("flag", 2));
	}

	public void commonServicePlatClick(View v) {
		switch (v.getId()) {
		case R.id.common_service_plat_back_btn:
			this.finish();
			break;
		case R.id.common_service_plat_screen_btn:
			// clist stays empty until the type response is parsed, so before that the button does
			// nothing.
			if (clist.size() > 0) {
				setScreenBtnStyle();
				showPopupWindows(v);
			}
			break;
		default:
			break;
		}
	}

	private void getPlantformType() {
		StringRequest stringRequest = new StringRequest(MyURL.PLANTFORM_TYPE, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Cleared first so a repeated call, such as from loadAfreshClick, does not
					// duplicate entries; if parsing throws, clist keeps only what was added before
					// the failure.
					clist.clear();
					JSONArray array = new JSONObject(response).getJSONArray("plantformTypes");
					Map<String, String> map = new HashMap<String, String>();
					// Synthetic first option with an empty id, so picking it resets pid to "" and
					// lists every category.
					map.put("name", "服务机构全部分类");
					map.put("id", "");
					clist.add(map);
					for (int i = 0; i < array.length(); i++) {
						JSONObject j = array.getJSONObject(i);
						Map<String, String> m = new HashMap<String, String>();
						m.put("name", j.getString("name"));
						m.put("id", j.getString("id"));
						clist.add(m);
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
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * @Title: showPopupWindows
	 * @Description: 展示弹出框
	 *  @param view    
	 * @return void    
	 */
	private void showPopupWindows(View view) {
		View v = LayoutInflater.from(this).inflate(R.layout.popup_window_goods_list, null);
		ListView clistview = (ListView) v.findViewById(R.id.popup_windows_screen_listview);
		clistview.setAdapter(new SingAdapter(CommonServicePlatformsActivity.this, clist));

		final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Dims the activity window to half opacity while the popup is open; the dismiss listener
		// sets it back to 1.
		lp.alpha = 0.5f;
		this.getWindow().setAttributes(lp);

		// Full width and 270dp tall, converted to pixels by Tools.dip2px; the last argument makes
		// the popup focusable.
		final PopupWindow popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, Tools.dip2px(mContext, 270), true);

		popupWindow.setTouchable(true);
		clistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new filter restarts at page 1 and drops the previous filter's rows before
				// fetching.
				pid = clist.get(position).get("id");
				screenText.setText(clist.get(position).get("name"));
				pageNumber = 1;
				tmpList.clear();
				getData();
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the popup's normal handling.
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				CommonServicePlatformsActivity.this.getWindow().setAttributes(lp);
				// Restores the unselected look that setScreenBtnStyle replaced.
				setDefaultStyle();
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
		popupWindow.showAsDropDown(view);
	}

	private void getData() {
		StringRequest stringRequest = new StringRequest(MyURL.PLANTFORM(pid, pageNumber), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					System.out.println(response);
					// optJSONArray gives null when "plantforms" is absent; then no rows are added
					// and pageCount is left unchanged, but list is still rebuilt from tmpList.
					JSONArray array = json.optJSONArray("plantforms");
					if (array != null) {
						pageCount = json.optInt("pageCount");
						for (int i = 0; i < array.length(); i++) {
							JSONObject js = array.optJSONObject(i);
							Map<String, String> m = new HashMap<String, String>();
							m.put("img_path", js.optString("disIcon"));
							m.put("id", js.optString("id"));
							m.put("title", js.optString("title"));
							m.put("name", js.optString("name"));
							m.put("star", js.optString("stars"));
							// Example: after page 1 and page 2 with 10 rows each, tmpList holds 20
							// rows and list is rebuilt with all 20.
							tmpList.add(m);
						}
					}
					// Contents are replaced rather than the field reassigned, so
					// notifyDataSetChanged on the existing adapter shows the new rows.
					list.clear();
					list.addAll(tmpList);
					if (list.size() > 0) {
						notImage.setVisibility(View.GONE);
						ptrl.setVisibility(View.VISIBLE);
						// The adapter is created on the first non-empty result; later results only
						// notify it.
						if (adapter == null) {
							adapter = new ScienceInstitutionsAdapter(mContext, list);
							mListview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// No rows under the current filter: the list area is hidden and the empty
						// placeholder image is shown.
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
				// The null check covers a response that arrives after onDestroy has cleared the
				// views; on error both the list and the placeholder are hidden.
				if (ptrl != null && notImage != null) {
					ptrl.setVisibility(View.GONE);
					notImage.setVisibility(View.GONE);
				}
			}
		});
		// Page 1 (a new filter or a refresh) drops page requests still pending, so their rows are
		// not appended after tmpList was cleared.
		if (pageNumber == 1) {
			mQueue.cancelAll(this);
		}
		// Only data requests carry this tag, so cancelAll(this) never drops the type request.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	@SuppressWarnings("deprecation")
	private void setScreenBtnStyle() {
		screenText.setTextColor(Color.parseColor("#41C3FF"));
		screenImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.classify_subclass_select_03));
	}

	@SuppressWarnings("deprecation")
	private void setDefaultStyle() {
		screenText.setTextColor(Color.parseColor("#9A9A9A"));
		screenImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.classify_subclass_03));
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// After an 800 ms delay it restarts from page 1; refreshFinish is called right after
		// queuing getData, not when the response arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				pageNumber = 1;
				tmpList.clear();
				getData();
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
				// Example: with pageCount 3 and pageNumber 3, no request is sent and only the
				// load-more indicator is finished.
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
		mContext = null;
		mListview = null;
		ptrl = null;
		list = null;
		tmpList = null;
		screenText = null;
		screenImage = null;
		adapter = null;
		clist = null;
		pid = null;
		notImage = null;
		// Stops the queue's dispatcher threads; mQueue set to null afterwards is what the delayed
		// refresh and load-more handlers test.
		mQueue.stop();
		mQueue = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
