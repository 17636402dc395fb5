/*
 * Shows a paged list of items fetched from the OLD_STRETCH endpoint, with pull-to-refresh and
 * load-more. getData requests page pageNumber and appends its entries to tmpList, then copies all
 * accumulated entries into mList, which the adapter holds; it hides the refresh layout when there
 * are none. onRefresh resets to page 1 and clears tmpList before fetching, while onLoadMore
 * fetches the next page when pageNumber is below pageCount. Both act after an 800 ms delay on a
 * Handler and skip the work if onDestroy has already cleared the queue.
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
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.ScienceEventAdapter;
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
import org.json.JSONObject;

/**
 * 超年限项目征集
 */

public class OverYearsActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

    private Context mContext;
    private ListView mListview;
    private ScienceEventAdapter adapter;
    private PullToRefreshLayout ptrl;
    /**
     * Adapter-backed list, refilled from tmpList after each response; the adapter keeps this same
     * object.
     */
    private List<Map<String, String>> mList;
    /**
     * Entries from every page fetched since the last refresh.
     */
    private List<Map<String, String>> tmpList;
    private int pageNumber = 1;
    /**
     * Total pages from the last response that carried an oldStretchs array.
     */
    private int pageCount = 1;
    private ImageView notImage;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_years);
        initView();
        getData();
    }

    private void initView() {
        mContext = this;
        ptrl = (PullToRefreshLayout) findViewById(R.id.over_years_refresh_view);
        mListview = (ListView) findViewById(R.id.over_years_listview);
        notImage = (ImageView) findViewById(R.id.over_years_null_imageview);
        ptrl.setOnRefreshListener(this);
        mListview.setOnItemClickListener(this);
        mList = new ArrayList<>();
        tmpList = new ArrayList<>();
        mQueue = Volley.newRequestQueue(mContext);
    }

    //onclickEvent重新加载事件
    public void loadAfreshClick(View view) {
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's id goes to ActiveDetailsActivity with "over" set to 3.
        startActivity(new Intent(mContext, ActiveDetailsActivity.class).putExtra("id", mList.get(position).get("id")).putExtra("over", 3));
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
        notImage = null;
        // The queue is stopped before the field is cleared; the delayed handlers test mQueue for
        // null to detect this.
        mQueue.stop();
        mQueue = null;
        setContentView(R.layout.activity_null);
        System.gc();
    }

    public void overYearsBackClick(View view){
        finish();
    }

    //获取列表
    private void getData() {
        // The first argument is "1" on every page; only pageNumber varies.
        StringRequest stringRequest = new StringRequest(MyURL.OLD_STRETCH("1", pageNumber),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray array = json.optJSONArray("oldStretchs");
                            // A response without oldStretchs adds nothing and leaves pageCount as
                            // it was, but mList is still refilled below.
                            if (array != null) {
                                pageCount = json.optInt("pageCount");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject js = array.getJSONObject(i);
                                    Map<String, String> m = new HashMap<>();
                                    m.put("stretch_img", js.getString("stretch_img"));
                                    m.put("org", js.getString("org"));
                                    m.put("name", js.getString("name"));
                                    m.put("stretch_time", js.getString("stretch_time"));
                                    m.put("id", js.getString("id"));
                                    tmpList.add(m);
                                }
                            }
                            // mList is rebuilt from all of tmpList, so earlier pages stay; for
                            // example, after pages 1 and 2 of 10 entries each, mList holds 20.
                            mList.clear();
                            mList.addAll(tmpList);
                            // With no entries at all, the whole refresh layout is hidden.
                            if (mList.size() > 0) {
                                ptrl.setVisibility(View.VISIBLE);
                                if (adapter == null) {
                                    adapter = new ScienceEventAdapter(mContext, mList);
                                    mListview.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ptrl.setVisibility(View.GONE);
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
                // Both fields are null after onDestroy, so a late error is ignored.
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
        // new Handler() binds to the looper of the calling thread, so the delayed work runs on
        // that thread after 800 ms.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mQueue == null) return; // onDestroy ran during the delay
                //下拉/上啦延迟操作
                pageNumber = 1;
                tmpList.clear();
                getData();
                // refreshFinish is called once the request is queued, before its response arrives.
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
                //下拉/上啦延迟操作
                if (pageCount > pageNumber) {
                    pageNumber += 1;
                    getData();
                }
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 800);
    }
}
