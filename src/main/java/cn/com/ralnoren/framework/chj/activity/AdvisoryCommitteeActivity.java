/*
 * Shows a paged list of professionals fetched with Volley, with pull-to-refresh, pull-up load-more
 * and a details screen opened on tap. getData requests the page in pageNumber, appends the parsed
 * rows to tmplist, then copies all of tmplist into list, which the adapter displays, so the view
 * holds every page loaded since the last refresh. onRefresh clears tmplist and resets to page 1.
 * onLoadMore advances pageNumber only while the server's pageCount is larger.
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
import cn.com.ralnoren.framework.chj.adapter.AdvisoryCommitteeAdapter;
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
 * 顾问委员会
 */
public class AdvisoryCommitteeActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
    private Context context;
    private ListView mListview;
    private AdvisoryCommitteeAdapter adapter;
    /**
     * Rows bound to the adapter; refilled from tmplist after every response.
     */
    private List<Map<String, String>> list;
    /**
     * Accumulates rows from every page fetched since the last refresh; list is rebuilt from it.
     */
    private List<Map<String, String>> tmplist;
    /**
     * 1-based page to request next; pageCount comes from the last response that carried a
     * professionals array.
     */
    private int pageNumber = 1;
    private int pageCount = 1;
    private PullToRefreshLayout ptrl;
    private ImageView notImage;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory_committee);
        // initView must run first: getData uses mQueue, list and tmplist, which it creates.
        initView();
        getData();
    }

    private void initView() {
        context = this;
        mListview = (ListView) findViewById(R.id.advisory_committee_listview);
        ptrl = (PullToRefreshLayout) findViewById(R.id.advisory_committee_refresh_view);
        notImage = (ImageView) findViewById(R.id.advisory_committee_null_imageview);
        ptrl.setOnRefreshListener(this);
        mListview.setOnItemClickListener(this);
        list = new ArrayList<>();
        tmplist = new ArrayList<>();
        mQueue = Volley.newRequestQueue(context);
    }

    /**
     * 重新加载按钮
     *
     * @param v
     */
    public void loadAfreshClick(View v) {
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
        mListview = null;
        ptrl = null;
        list = null;
        tmplist = null;
        adapter = null;
        notImage = null;
        // The queue is stopped before the reference is dropped, so its dispatchers send no further
        // queued requests.
        mQueue.stop();
        mQueue = null;
        setContentView(R.layout.activity_null);
        System.gc();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The request URL is built from the current pageNumber, so callers set pageNumber before
        // calling.
        StringRequest stringRequest = new StringRequest(MyURL.PROFESSIONAL(pageNumber), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.optJSONArray("professionals");
                    // Without a professionals array, pageCount keeps its old value and nothing is
                    // appended, but list is still rebuilt below.
                    if (array != null) {
                        // optInt yields 0 when pageCount is missing, after which load-more never
                        // fires because 0 is never above pageNumber.
                        pageCount = json.optInt("pageCount");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject js = array.getJSONObject(i);
                            Map<String, String> m = new HashMap<String, String>();
                            // getString throws when a key is absent; the catch then skips the list
                            // rebuild, while rows added earlier in this loop stay in tmplist.
                            m.put("head_img_path", js.getString("head_img_path"));
                            m.put("memo", js.getString("memo"));
                            m.put("name", js.getString("name"));
                            m.put("id", js.getString("id"));
                            tmplist.add(m);
                        }
                    }
                    // Clearing then copying keeps the same list object the adapter was built with,
                    // so notifyDataSetChanged sees the new rows.
                    list.clear();
                    list.addAll(tmplist);
                    if (list.size() > 0) {
                        notImage.setVisibility(View.GONE);
                        ptrl.setVisibility(View.VISIBLE);
                        // The adapter is created on the first non-empty response and only notified
                        // afterwards.
                        if (adapter == null) {
                            adapter = new AdvisoryCommitteeAdapter(context, list);
                            mListview.setAdapter(adapter);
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
     * 返回按钮
     *
     * @param v
     */
    public void advisoryCommitteeBcakClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly; that row's id string travels as the id extra.
        startActivity(new Intent(context, ExpertsDetailsActivity.class).
                putExtra("id", list.get(position).get("id")).
                putExtra("title", getString(R.string.experts_details)));
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The handler binds to the looper of the thread calling onRefresh and runs 800 ms later.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mQueue == null) return; // onDestroy ran during the delay
                tmplist.clear();
                // Resetting to page 1 and dropping the accumulated rows makes the next response
                // replace the list instead of extending it.
                pageNumber = 1;
                getData();
                // refreshFinish is called right after the request is queued, not when the response
                // arrives.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 800);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 上拉加载操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mQueue == null) return; // onDestroy ran during the delay
                // Example: with pageCount 3 and pageNumber 3 no request is sent, yet the control
                // is still told that loading finished.
                if (pageCount > pageNumber) {
                    pageNumber++;
                    getData();
                }
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 800);
    }
}
