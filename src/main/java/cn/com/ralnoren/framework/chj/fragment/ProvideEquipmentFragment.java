/*
 * Shows a paged grid of devices loaded as JSON through Volley, with pull-to-refresh and load-more.
 * initView binds the views and creates a fresh request queue. getData then requests page
 * pageNumber, appends the parsed items to tmpList and copies tmpList into list, which the adapter
 * displays. Refresh and load-more run after an 800 ms Handler delay: refresh resets to page 1 and
 * empties tmpList, while load-more moves to the next page only while pageCount is larger. flag
 * picks both the request URL and the activity a tapped item opens.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.annotation.SuppressLint;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.EquipmentDetailsActivity;
import cn.com.ralnoren.framework.chj.activity.MyApplyForActivity;
import cn.com.ralnoren.framework.chj.adapter.EquipmentGridAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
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
 * 设备列表
 */
@SuppressLint("ValidFragment")
public class ProvideEquipmentFragment extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener{

	private Context context;
	private View contentView;
	private PullToRefreshLayout ptrl;
	private ImageView notImage;
	private GridView gridView;
	private EquipmentGridAdapter adapter;
	/**
	 * tmpList gathers every page loaded so far. list is refilled from it after each response, so
	 * the adapter keeps holding the same list instance.
	 */
	private List<Map<String, String>> list,tmpList;
    private RequestQueue mQueue;
    private ImageButton afreshLoad;
    //列表类型：1 设备支持，2、3 企业设备，3 时点击进入我的申请
    private int flag = 0;
    
	public ProvideEquipmentFragment(){
	}
	
	/**
	 * The flag arrives through this constructor and the arguments, so it is restored if the system
	 * recreates the fragment with its no-argument constructor.
	 */
	public ProvideEquipmentFragment(int flag){
		this.flag = flag;
		Bundle args = new Bundle();
		args.putInt("flag", flag);
		setArguments(args);
	}
	
	/**
	 * pageNumber is the 1-based page that getData requests. pageCount starts at 1, so load-more
	 * requests nothing until a response reports more pages.
	 */
	private int pageNumber = 1,pageCount = 1;
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9854 is the request code that onItemClick passes to startActivityForResult. With result
		// 5486 the grid restarts at page 1, and tmpList is emptied so the new first page is not
		// appended after the old items.
		if(requestCode == 9854 && resultCode == 5486){
			pageNumber = 1;
			tmpList.clear();
			getData();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Read here because onAttach runs before onCreateView, so the first getData already sees
		// the right flag.
		flag = getArguments().getInt("flag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.common_refresh_gridview, null);
		initView();
		// getData needs mQueue, tmpList and the views, so initView must run first.
		getData();
		return contentView;
	}
	
	private void initView() {
		ptrl = (PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_gridview_view);
		notImage = (ImageView) contentView.findViewById(R.id.common_gridview_null_imageview);
		gridView = (GridView) contentView.findViewById(R.id.common_refresh_gridview);
		afreshLoad = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);
		gridView.setOnItemClickListener(this);
		ptrl.setOnRefreshListener(this);
		// The reload button requests the current pageNumber again; its items are appended to
		// whatever tmpList already holds.
		afreshLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		tmpList = new ArrayList<Map<String,String>>();
		list = new ArrayList<Map<String,String>>();
		// A new view starts over: its first page gets a new adapter on its new list.
		adapter = null;
		pageNumber = 1;
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		mQueue = Volley.newRequestQueue(context);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
		gridView = null;
		adapter = null;
		ptrl = null;
		list = null;
		tmpList = null;
		notImage = null;
		contentView = null;
		// Stopping the queue halts request dispatch. Nulling mQueue is what the delayed refresh
		// and load-more handlers check before touching the fields nulled above.
		mQueue.stop();
		mQueue = null;
		afreshLoad = null;
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		// flag 3 opens MyApplyForActivity and every other flag opens EquipmentDetailsActivity;
		// both receive the item id and the flag.
		if(flag == 3){
			intent = new Intent(context, MyApplyForActivity.class);
		}else{
			intent =	new Intent(context, EquipmentDetailsActivity.class);
		}
		// position indexes list, which is the list the adapter shows, so the row and the map
		// match.
		intent.putExtra("id", list.get(position).get("id"));
		intent.putExtra("flag", flag);
		startActivityForResult(intent, 9854);
	}
	
	private void getData(){
		String urlPath = null;
		// flag 1 appends the page number to DEVICE_SUPPORT, while flags 2 and 3 build the URL from
		// the page and the stored session id.
		if(flag == 1){
			urlPath = MyURL.DEVICE_SUPPORT + pageNumber;
		}else if(flag == 2 || flag == 3){
			urlPath = MyURL.ENTERPRISE_DEVICE_LIST(pageNumber, SPFUtils.getSessId(),"");
		}
        StringRequest stringRequest = new StringRequest(urlPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	try {
					JSONObject json = new JSONObject(response);
					JSONArray array = json.optJSONArray("devices");
					// If "devices" is absent, tmpList and pageCount stay as they were, but list is
					// still recopied and the views are updated.
					if (array != null) {
						// optInt yields 0 when "pageCount" is missing, which stops any further
						// load-more.
						pageCount = json.optInt("pageCount");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonItem = array.optJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							// The opt* getters give an empty string for a missing field instead of
							// throwing, so one incomplete device does not abort the page.
							item.put("head_img_path", jsonItem.optString("device_img"));
							item.put("id", jsonItem.optString("id"));
							item.put("name", jsonItem.optString("name"));
							tmpList.add(item);
						}
					}
					// Example: page 1 brings 10 devices and page 2 brings 8 more, so after the
					// second response tmpList holds 18 and list is cleared and refilled with those
					// 18.
					list.clear();
					list.addAll(tmpList);
					if (list.size() > 0) {
						notImage.setVisibility(View.GONE);
						ptrl.setVisibility(View.VISIBLE);
						// The adapter is created once per view on its first non-empty response; later
						// responses only notify it, since it holds the same list instance.
						if (adapter == null) {
							adapter = new EquipmentGridAdapter(context, list);
							gridView.setAdapter(adapter);
						} else
							adapter.notifyDataSetChanged();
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
                Log.e("TAG", error.getMessage(), error);
                // The views are null once onDestroy has run, so the visibility change is done only
                // while they exist.
                if(ptrl != null && notImage != null){
                	ptrl.setVisibility(View.GONE);
                	notImage.setVisibility(View.GONE);
                }
            }
        });
        mQueue.add(stringRequest);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler is created on the thread calling onRefresh and fires after 800 ms.
		// refreshFinish is called as soon as the request is queued, not when its response arrives.
		new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	if (mQueue == null) return; // onDestroy ran during the delay
            	tmpList.clear();
            	pageNumber = 1;
            	getData();
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载更多操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
               if (mQueue == null) return; // onDestroy ran during the delay
                // 千万别忘了告诉控件加载完毕了哦！
               if(pageCount > pageNumber){
            	   pageNumber++;
            	   getData();
               }
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 800);
	}
}
