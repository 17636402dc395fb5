/*
 * Shows the external services of one institution, passed in by the caller under the intent key
 * "serviceList". Each service is copied into a map with name, memo, price and id keys for
 * ServiceAdapter, and tapping a row opens ProductDetailsActivity with that row's id.
 * Pull-to-refresh and load-more reload nothing: both only report success after a delay.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.ServiceAdapter;
import cn.com.ralnoren.framework.chj.constant.Service;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构详情下对外服务列表显示
 */
public class ServiceListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	private ListView listView;
	private Context context;
	private ServiceAdapter adapter;
	private PullToRefreshLayout ptrl;
	private List<Map<String, String>> list;
	private RelativeLayout titleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_listview);
		initView();
		getData();
	}
	@SuppressWarnings("deprecation")
	private void initView(){
		titleLayout = (RelativeLayout) findViewById(R.id.common_refresh_listview_title);
		ptrl = (PullToRefreshLayout) findViewById(R.id.common_refresh_listview_view);
		listView = (ListView) findViewById(R.id.common_refresh_listview);
		ptrl.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		context = this;
		titleLayout.setVisibility(View.VISIBLE);
		list = new ArrayList<Map<String,String>>();
	}
	/**
	 * Back button handler; it closes the screen.
	 */
	public void serviceListClick(View v){
		finish();
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// Drops the references to the views, adapter and list, and swaps in an empty layout as the
		// screen is destroyed.
		super.onDestroy();
		context = null;
		listView = null;
		adapter = null;
		ptrl = null;
		list = null;
		titleLayout = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes list directly, since no header or footer is added to this list
		// view.
		startActivity(new Intent(context, ProductDetailsActivity.class).putExtra("id", list.get(position).get("id")));
	}
	/**
	 * 接收传递过来的数据列表
	 */
	@SuppressWarnings("unchecked")
	private void getData(){
		// Must run after initView, which creates list and sets the context used for the adapter.
		List<Service> serviceList = (List<Service>) getIntent().getSerializableExtra("serviceList");
		for (int i=0; i<serviceList.size(); i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("name", serviceList.get(i).getName());
			m.put("memo", serviceList.get(i).getContent());
			m.put("price", serviceList.get(i).getPrice());
			m.put("id", serviceList.get(i).getId());
			list.add(m);
		}
		// On the call from onCreate the adapter is still null, so it is created and bound here.
		if (adapter == null) {
			adapter = new ServiceAdapter(context, list);
			listView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler is created on the main thread; after 800 ms it marks the refresh as
		// succeeded without reloading anything.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
		
	}
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Load-more works the same way: it reports success after 800 ms and appends nothing.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
		
	}
}
