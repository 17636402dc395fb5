/*
 * Loads a paged list from a server with Volley, shows it with pull-to-refresh and load-more, and
 * opens a detail screen on tap. Each response's JSON array is turned into string maps and appended
 * to tmpList, which is then copied into list, the instance the adapter holds. Refresh resets to
 * page 1 and clears tmpList; load-more advances only while pageCount is higher. Protected hooks
 * supply the URL, array key, row mapping, adapter and detail Intent.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.InstitutionDetailsActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专利申请——专利机构列表；专利服务列表（ScienceServiceFragment）只换地址、取值、适配器和详情页
 */
public class ScienceInstitutionsFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener {

	private Context context;
	private View contentView;
	private PullToRefreshLayout ptrl;
	private ListView listView;
	/**
	 * list is what the adapter displays; tmpList collects every page fetched since the last
	 * refresh and is copied into list after each response.
	 */
	private List<Map<String, String>> list, tmpList;
	private BaseAdapter adapter;
	/**
	 * pageNumber is the last page requested; pageCount is taken from the server's pageCount field.
	 */
	private int pageNumber = 1, pageCount = 1;
	private ImageView notImage;
	private ImageButton afreshLoad;
	private RequestQueue mQueue;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.common_refresh_listview, null);
		initView();
		getData();
		return contentView;
	}

	private void initView() {
		ptrl = (PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view);
		listView = (ListView) contentView.findViewById(R.id.common_refresh_listview);
		notImage = (ImageView) contentView.findViewById(R.id.common_listview_null_imageview);
		afreshLoad = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);
		ptrl.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		list = new ArrayList<>();
		tmpList = new ArrayList<>();
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		mQueue = Volley.newRequestQueue(context);
		afreshLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(open(list.get(position)));
	}

	protected Intent open(Map<String, String> row) {
		return new Intent(context, InstitutionDetailsActivity.class).putExtra("id", row.get("id")).putExtra("flag", 1);
	}

	protected String url(int pageNumber) {
		return MyURL.PATENT_INSTITUTION + pageNumber;
	}

	protected String arrayKey() {
		return "agencys";
	}

	/**
	 * Copies five string fields from one JSON item; a missing key makes getString throw
	 * JSONException, which the response handler catches.
	 */
	protected Map<String, String> row(JSONObject js) throws JSONException {
		Map<String, String> m = new HashMap<String, String>();
		m.put("img_path", js.getString("dis_icon"));
		m.put("id", js.getString("id"));
		m.put("title", js.getString("title"));
		m.put("name", js.getString("name"));
		m.put("star", js.getString("stars"));
		return m;
	}

	protected BaseAdapter newAdapter(List<Map<String, String>> list) {
		return new ScienceInstitutionsAdapter(context, list);
	}

	private void getData() {
		StringRequest stringRequest = new StringRequest(url(pageNumber), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// optJSONArray returns null when the key is missing or not an array; then
					// pageCount and tmpList stay as they were, and list is rebuilt from the old
					// rows.
					JSONArray array = json.optJSONArray(arrayKey());
					if (array != null) {
						// optInt yields 0 when pageCount is absent, which stops further load-more.
						pageCount = json.optInt("pageCount");
						for (int i = 0; i < array.length(); i++) {
							tmpList.add(row(array.getJSONObject(i)));
						}
					}
					// Refilling the same list object keeps the adapter pointed at current data.
					// Example: after pages 1 and 2 with 10 rows each, tmpList and list both hold
					// 20 rows.
					list.clear();
					list.addAll(tmpList);
					if (list.size() > 0) {
						notImage.setVisibility(View.GONE);
						ptrl.setVisibility(View.VISIBLE);
						if (adapter == null) {
							adapter = newAdapter(list);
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
				// The null checks below cover an error delivered after onDestroy has cleared the
				// views.
				Log.e("TAG", error.getMessage(), error);
				// 列表和空图都隐藏，露出加载失败布局
				if (ptrl != null && notImage != null) {
					ptrl.setVisibility(View.GONE);
					notImage.setVisibility(View.GONE);
				}
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The work runs 800 ms later on the calling thread's Looper; refreshFinish is called once
		// the request is queued, not when its response arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mQueue == null) return; // onDestroy ran during the delay
				// Resetting pageNumber and clearing tmpList before fetching makes the next
				// response replace the list with page 1 alone.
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
				// Example: with pageCount 3 and pageNumber 1, page 2 is fetched and appended; at
				// pageNumber 3 nothing is fetched and only the footer is closed.
				if (pageCount > pageNumber) {
					pageNumber++;
					getData();
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
		contentView = null;
		listView = null;
		adapter = null;
		ptrl = null;
		list = null;
		tmpList = null;
		notImage = null;
		afreshLoad = null;
		// Stopping the queue and nulling mQueue makes pending refresh or load-more handlers return
		// early.
		mQueue.stop();
		mQueue = null;
		System.gc();
	}
}
