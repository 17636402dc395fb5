/*
 * Lists the user's devices in a paged grid with pull-to-refresh and load-more. getData requests
 * page pageNumber with the session id, appends the page to tmpList, then copies tmpList into list,
 * which the grid adapter shows. Refresh clears tmpList and returns to page 1; load-more advances
 * one page while pageNumber is below pageCount. The "flag" extra decides the title, whether the
 * post button shows, and which screen an item opens. Results from child screens can trigger a
 * reload from page 1.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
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

public class PersonCenterMyEquipment extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {
	private GridView gridView;
	private RequestQueue mQueue;
	/**
	 * list is the adapter's backing list and keeps the same instance; tmpList accumulates every
	 * loaded page.
	 */
	private List<Map<String, String>> list;
	private List<Map<String, String>> tmpList;
	private EquipmentGridAdapter adapter;
	private Context context;
	private PullToRefreshLayout ptrl;
	/**
	 * pageCount comes from each response; pageNumber is the last requested page, counting from 1.
	 */
	private int pageCount=1;
	private int pageNumber=1;
	private ImageButton postBtn;
	private ImageView notImage;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context=null;
		// Stops the queue, which was created in initView, before the field is cleared.
		mQueue.stop();
		mQueue=null;
		gridView=null;
		adapter=null;
		list=null;
		tmpList=null;
		ptrl=null;
		notImage=null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center_my_equipment);
		initView();
		getData();
	}

	private void initView() {
		context=this;
		ptrl=(PullToRefreshLayout) findViewById(R.id.person_center_my_equipment_refresh_gridview_view);
		gridView=(GridView) findViewById(R.id.person_center_my_equipment_refresh_gridview);
		notImage=(ImageView) findViewById(R.id.person_center_my_equipment_null_imageview);
		ptrl.setOnRefreshListener(this);
		gridView.setOnItemClickListener(this);
		list=new ArrayList<Map<String,String>>();
		tmpList=new ArrayList<Map<String,String>>();
		mQueue = Volley.newRequestQueue(context);
		postBtn=(ImageButton) findViewById(R.id.person_center_my_equipment_post_btn);
		
		TextView title=(TextView) findViewById(R.id.person_center_my_equipment_title_text);
		// Flag 3 changes the title and hides the post button; onItemClick uses the same flag to
		// choose its target.
		if(getIntent().getIntExtra("flag", -1)==3){
			title.setText(R.string.my_receive_research_equipment);
			postBtn.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * @function 加载失败 点击重新加载
	 * @attr
	 * @return void
	 * @param v
	 */
	public void loadAfreshClick(View v) {
		getData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 7895 is the request code of the details and post screens. A post (8451) or a delete (5486)
		// coming back from them triggers a reload from page 1.
		if(requestCode==7895&&(resultCode==8451||resultCode==5486)){
			// Clearing tmpList makes the reload replace the grid contents instead of appending to
			// them.
			pageNumber=1;
			tmpList.clear();
			getData();
		}
	}
	
	/**
	 * Title:
	 * Description: 返回和添加设备点击
	 * @param v
	 */
	public void personCenterMyClick(View v){
		switch (v.getId()) {
		case R.id.person_center_my_equipment_back_btn:
			PersonCenterMyEquipment.this.finish();
			break;
		case R.id.person_center_my_equipment_post_btn:
			// Uses request code 7895, the same as item clicks, so onActivityResult handles results
			// from both.
			startActivityForResult(new Intent(PersonCenterMyEquipment.this,PostEquipmentActivity.class),7895);
			break;
		};
	}

	/**
	 * 获取当前页的设备列表并追加到已加载的数据
	 */
	private void getData(){
		// The page number and session id are both baked into the URL when the request is built.
		StringRequest stringRequest = new StringRequest(MyURL.PERSONAL_DEVICE_LIST(pageNumber, SPFUtils.getSessId()),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json=new JSONObject(response);
							// If status is false, no rows are added, but list is still refreshed
							// from tmpList below.
							if(json.optBoolean("status")){
								pageCount=json.getInt("pageCount");
								JSONArray array=json.getJSONArray("devices");
								for(int i=0;i<array.length();i++){
									JSONObject js=array.getJSONObject(i);
									Map<String, String> m=new HashMap<String, String>();
									m.put("head_img_path",js.optString("device_img"));
									m.put("id",js.getString("id"));
									m.put("name", js.getString("name"));
									tmpList.add(m);
								}
							}
							// Refills the same list in place so the adapter's reference stays
							// valid; for example, a page of 10 followed by a page of 6 shows 16
							// items.
							list.clear();
							list.addAll(tmpList);	
							
							if(list.size()>0){
								ptrl.setVisibility(View.VISIBLE);
								notImage.setVisibility(View.GONE);
								// The adapter is created on the first non-empty result and only
								// notified after that.
								if(adapter==null){
									adapter=new EquipmentGridAdapter(context, list);
									gridView.setAdapter(adapter);
								}else {
									adapter.notifyDataSetChanged();
								}
							}else {
								// An empty result hides the grid and shows the placeholder image.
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
						// On error both views are hidden; the null check covers callbacks that
						// arrive after onDestroy.
						if(ptrl!=null&&notImage!=null){
							ptrl.setVisibility(View.GONE);
							notImage.setVisibility(View.GONE);				
						}
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Runs 800 ms later on the main thread; refreshFinish is called once the request is
		// queued, not when the response arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
					if (mQueue == null) return; // onDestroy ran during the delay
					tmpList.clear();
					pageNumber=1;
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
				// For example, with pageCount 3 and pageNumber 3 no request is sent, and only the
				// footer is finished.
				if(pageCount>pageNumber){
					pageNumber++;
					getData();
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 800);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it;
		// Flag 3 opens the apply screen; any other value, including a missing extra (-1), opens
		// the details screen.
		if(getIntent().getIntExtra("flag", -1)==3){
			it=new Intent(PersonCenterMyEquipment.this,MyApplyForActivity.class);
		}else {
			it=new Intent(PersonCenterMyEquipment.this,EquipmentDetailsActivity.class);			
		}
		// Sends the clicked item's server id and forwards the flag, so the child screen sees the
		// same mode.
		it.putExtra("id", list.get(position).get("id"));
		it.putExtra("flag", getIntent().getIntExtra("flag", -1));
		startActivityForResult(it, 7895);
	}
}
