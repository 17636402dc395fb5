/*
 * Shows the user's applied research devices in a paged grid loaded with Volley, and lets the user
 * clear them all on the server. Each page's items are appended to tmpList, whose whole content is
 * copied into list, the adapter's backing list, so the grid shows every page loaded so far.
 * clearStrID collects the same ids as a comma-joined string for the clear request.
 * Pull-to-refresh, the retry click and a return from the detail screen reset the page, tmpList and
 * clearStrID before reloading, while load-more asks only for the next page.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.EquipmentGridAdapter;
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

public class ResearchequipmentParticularsActivity extends BaseActivity implements View.OnClickListener , PullToRefreshLayout.OnRefreshListener{

	private Context context;
	private ImageButton finish;
	
	private PullToRefreshLayout ptrl;
	private GridView gridView;
	private EquipmentGridAdapter adapter;
	
	/**
	 * 1-based page to fetch next; pageCount is taken from each response and caps load-more.
	 */
	private int pageNumber = 1;
	private int pageCount = 1;
	
	private TextView resaec_clean;
	private ImageView notImage;
	
	/**
	 * list is what the adapter displays and what the item click indexes; tmpList accumulates raw
	 * pages and is copied into list after every response.
	 */
	private List<Map<String, String>> list;
	private List<Map<String, String>> tmpList;
	
	/**
	 * Ids of every loaded item, each followed by a comma, e.g. ids 12 and 15 give "12,15,". It is
	 * sent as the str field of the delete request.
	 */
	private String clearStrID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_researchequipment_particulars);
		intview();
		getData();
	}
	
	private  RequestQueue mQueue;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
		handler = null;
		context = null;
		if (finish != null) {
			finish = null;
		}
		if (ptrl != null) {
			ptrl = null;
		}
		if (gridView != null) {
			gridView = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		if (resaec_clean != null) {
			resaec_clean = null;
		}
		if (notImage != null) {
			notImage = null;
		}
		if (list != null) {
			list = null;
		}
		if (tmpList != null) {
			tmpList = null;
		}
		if (clearStrID != null) {
			clearStrID = null;
		}
		mQueue = null;
		
		setContentView(R.layout.activity_null);
		System.gc();
	}
	
	private void intview(){
		context = this;
		notImage = (ImageView) findViewById(R.id.research_null_imageview);
		resaec_clean = (TextView) findViewById(R.id.resaec_clean);
		resaec_clean.setOnClickListener(this);
		finish = (ImageButton) findViewById(R.id.my_apply_for_research_equipment_finish);
		finish.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.research_refresh_gridview);
		ptrl = (PullToRefreshLayout) findViewById(R.id.research_refresh_gridview_view);
		ptrl.setOnRefreshListener(this);
		
		list = new ArrayList<Map<String,String>>();
		tmpList = new ArrayList<Map<String,String>>();
		mQueue = Volley.newRequestQueue(context);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position indexes list, which is the adapter's data; request code 6002 is
				// matched in onActivityResult.
				startActivityForResult(new Intent(context,EquipmentParticularsActivity.class).putExtra("id", list.get(arg2).get("id")), 6002);
			}
		});
	}
	
	/**
	 * Starts a fresh load from page 1. Clearing tmpList and clearStrID first keeps the old items
	 * from appearing again in the grid or in the id string.
	 */
	public void loadAfreshClick(View v) {
		pageNumber = 1;
		clearStrID = "";
		tmpList.clear();
		getData();
	}
	
	//加载数据
	private void getData(){
		String urlPath;
		// The account type stored at login selects the enterprise or personal list URL; both embed
		// the page number and session id.
		if (Help.enterprise.equals(SPFUtils.getUserNature())) {
			urlPath = MyURL.ENTERPRISE_APT_DEVICE_LIST(pageNumber, SPFUtils.getSessId());
		}else {
			urlPath = MyURL.PERSONAL_APT_DEVICE_LIST(pageNumber, SPFUtils.getSessId());
		}
        StringRequest stringRequest = new StringRequest(urlPath,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	JSONObject json;
            	try {
            		json = new JSONObject(response);
            		JSONArray array = json.optJSONArray("aptdevices");
            		// A response without an aptdevices array leaves pageCount as it was and adds
            		// nothing, but list is still refilled from tmpList below.
            		if (array != null) {
            			pageCount = json.optInt("pageCount");
            			for (int i = 0; i < array.length(); i++) {
            				JSONObject js = array.optJSONObject(i);
            				Map<String, String> m = new HashMap<String, String>();
            				m.put("head_img_path", js.optString("device_img"));
            				m.put("id", js.optString("id"));
            				m.put("device_id", js.optString("device_id"));
            				m.put("name", js.optString("name"));
            				clearStrID += js.optString("id") + ",";
            				tmpList.add(m);
						}
					}
            		// Example: after page 1 with 10 items and page 2 with 8, tmpList holds 18 and
            		// list is rebuilt with all 18.
            		list.clear();
            		list.addAll(tmpList);
            		if (list.size() > 0) {
            			ptrl.setVisibility(View.VISIBLE);
            			resaec_clean.setVisibility(View.VISIBLE);
            			notImage.setVisibility(View.GONE);
            			// The adapter is created on the first non-empty result and kept, since it
            			// holds list itself; later loads only notify it.
            			if (adapter == null) {
            				adapter = new EquipmentGridAdapter(context, list);
            				gridView.setAdapter(adapter);
            			}else {
            				adapter.notifyDataSetChanged();
            			}
					}else {
	        			// An empty result hides the grid and the clear button and shows the
	        			// placeholder image.
	        			ptrl.setVisibility(View.GONE);
	        			resaec_clean.setVisibility(View.GONE);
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
                // The fields may already be null after onDestroy, hence the check. On error all
                // three views are hidden, including the placeholder.
                if (ptrl != null && notImage != null && resaec_clean != null) {
                	ptrl.setVisibility(View.GONE);
        			notImage.setVisibility(View.GONE);
        			resaec_clean.setVisibility(View.GONE);
				}
            }
           }) ;
        
        mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_apply_for_research_equipment_finish:
			finish();
			break;
		case R.id.resaec_clean:
			// The clear action is wired to the negative button labelled for clearing, and it runs
			// only after the user confirms in this dialog.
			CustomDialog.Builder b = DialogUtils.showDeleteDialog(context, getString(R.string.clear_content), getString(R.string.clear_not_cancel),"取消");
			b.setNegativeButton("清空",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									clearAptDevices();
									dialog.dismiss();
								}
							}).create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the session id and the accumulated id string to the delete URL for the account type. A
	 * true status sends 0x333 and any other status sends 0x444, while network or parse errors are
	 * only printed and show no message.
	 */
	private void clearAptDevices(){
		Thread thread = new Thread(){
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
				nvps.add(new BasicNameValuePair("str", clearStrID));
				try {
					String content;
					if (Help.enterprise.equals(SPFUtils.getUserNature())) {
						content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_APT_DEVICE_DELETE, nvps);
					}else {
						content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_APT_DEVICE_DELETE, nvps);
					}
					JSONObject json = new JSONObject(content);
					// handler is null after onDestroy, so the thread posts nothing once the screen
					// is gone.
					if (json.optBoolean("status") && handler != null) {
						handler.sendEmptyMessage(0x333);
					}else if(handler != null){
						handler.sendEmptyMessage(0x444);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 0x333) {
				// On success the local list is emptied at once rather than reloaded; the views
				// switch to the empty state only when an adapter exists.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					ptrl.setVisibility(View.GONE);
	    			resaec_clean.setVisibility(View.GONE);
	    			notImage.setVisibility(View.VISIBLE);
				}
				T.showShort(context, getString(R.string.empty_successful));
			}else if(msg.what == 0x444){
				T.showShort(context, getString(R.string.empty_failure));
			}
		};
	};

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// After an 800 ms delay the reload is queued, and the layout is told the refresh succeeded
		// as soon as the request is queued, not when data arrives.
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
		new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	if (mQueue == null) return; // onDestroy ran during the delay
            	// Asks for another page only while pages remain, e.g. pageCount 3 allows pages 2
            	// and 3. At the last page it just ends the load-more state.
            	if (pageCount > pageNumber) {
            		pageNumber++;
            		getData();
				}
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 800);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request and result code pair triggers a reload from page 1; other results keep
		// the current list.
		if (requestCode == 6002 && resultCode == 4874) {
			pageNumber = 1;
			clearStrID = "";
			tmpList.clear();
			getData();
		}
	}
}
