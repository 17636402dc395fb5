/*
 * Lists policy declarations for one tid in a pull-to-refresh ListView, loading them in pages with
 * Volley from MyURL.POLICY_LIST. initView wires the views and listeners, resets paging and creates
 * a request queue, and then getPolicyList requests the current page. Each response appends its
 * policies to tmpList, which accumulates every page since the last reset, and copies it into list,
 * the list the adapter was built on. Refresh clears tmpList and reloads page 1, and load-more
 * moves to the next page only while pageCount exceeds pageNumber. A tap opens
 * PatentSubsidizeDetailsActivity with the policy id and the policy-details title.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.PatentSubsidizeDetailsActivity;
import cn.com.ralnoren.framework.chj.adapter.PolicyAdapter;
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
 * 政策申报——确认申报
 *
 */
@SuppressLint("ValidFragment")
public class PolicyAffirmFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener {

    private Context context;
    private View contentView;
    private PullToRefreshLayout ptrl;
    private ListView listView;
    /**
     * list is the adapter's backing data and is only changed in place; tmpList keeps every row
     * loaded since the last refresh.
     */
    private List<Map<String, String>> list, tmpList;
    private PolicyAdapter adapter;
    /**
     * pageCount is set from the response's "pageCount" whenever a policy array is present, and
     * caps onLoadMore.
     */
    private int pageNumber = 1, pageCount = 1;
    private ImageView notImage;
    private RequestQueue mQueue;
    /**
     * tid is passed into every policy list request; the constructor keeps it in the arguments.
     */
    private int tid;
    private ImageButton afreshLoad;

    public PolicyAffirmFragment() {
    }

    /**
     * The tid is also stored in the arguments, so it is read back when the
     * system recreates the fragment.
     */
    public PolicyAffirmFragment(int tid) {
        this.tid = tid;
        Bundle args = new Bundle();
        args.putInt("tid", tid);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // onAttach runs before onCreateView, so tid is restored before the first request uses it.
        tid = getArguments().getInt("tid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.common_refresh_listview, null);

        initView();
        getPolicyList();
        return contentView;
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view);
        listView = (ListView) contentView.findViewById(R.id.common_refresh_listview);
        notImage = (ImageView) contentView.findViewById(R.id.common_listview_null_imageview);
        afreshLoad = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);
        ptrl.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        tmpList = new ArrayList<>();
        list = new ArrayList<Map<String, String>>();
        // A new view starts over: its first page gets a new adapter on its new list.
        adapter = null;
        // onCreateView may run again for a kept instance, so paging and the adapter start over
        // with the new view.
        pageNumber = 1;
        if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
        // The delayed handlers and onDestroy depend on mQueue being null only after the fragment
        // is destroyed.
        mQueue = Volley.newRequestQueue(context);

        afreshLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry button requests the current page again and keeps tmpList as it is.
                getPolicyList();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        listView = null;
        adapter = null;
        ptrl = null;
        list = null;
        tmpList = null;
        notImage = null;
        mQueue.stop();
        mQueue = null;
        afreshLoad = null;
        contentView = null;
        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes list, the object the adapter shows, so the id matches the tapped row.
        startActivity(new Intent(context, PatentSubsidizeDetailsActivity.class).putExtra("id", list.get(position).get("id")).putExtra("title", getString(R.string.policy_details)));
    }

    private void getPolicyList() {
        // tid, the text "10" and the page number are all passed to POLICY_LIST to build the URL of
        // this page.
        StringRequest stringRequest = new StringRequest(MyURL.POLICY_LIST(tid, "10", pageNumber), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject js = new JSONObject(response);
                    // optJSONArray returns null for a missing or non-array "policys"; then nothing
                    // is added, but list is still rebuilt, so an empty result shows notImage.
                    JSONArray array = js.optJSONArray("policys");
                    if (array != null) {
                        pageCount = js.optInt("pageCount");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject j = array.optJSONObject(i);
                            Map<String, String> m = new HashMap<String, String>();
                            // getString throws when a key is missing, which jumps to the catch.
                            // Rows added earlier in this loop stay in tmpList, while list and the
                            // views are left unchanged.
                            m.put("id", j.getString("id"));
                            // The server's "title" and "path" are stored under "name" and
                            // "head_img_path", the keys the adapter reads.
                            m.put("name", j.getString("title"));
                            m.put("memo", j.getString("memo"));
                            m.put("head_img_path", j.getString("path"));
                            tmpList.add(m);
                        }
                    }

                    // list is replaced by all of tmpList. For example, after pages 1 to 3 of ten
                    // policies each, it holds thirty rows.
                    list.clear();
                    list.addAll(tmpList);
                    if (list.size() > 0) {
                        notImage.setVisibility(View.GONE);
                        ptrl.setVisibility(View.VISIBLE);
                        // adapter is null only before the first non-empty response of a view;
                        // after that only a change notice is needed.
                        if (adapter == null) {
                            adapter = new PolicyAdapter(context, list);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ptrl.setVisibility(View.GONE);
                        notImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Invalid JSON or a missing key ends here with the displayed list as before.
                    e.printStackTrace();
                }
                Log.d("TAG", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // After onDestroy these views are null and nothing is touched. Otherwise both the
                // list and the empty image are hidden.
                if (ptrl != null && notImage != null) {
                    ptrl.setVisibility(View.GONE);
                    notImage.setVisibility(View.GONE);
                }
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * 刷新和下拉加载触发事件
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mQueue == null) return; // onDestroy ran during the delay
                // 千万别忘了告诉控件刷新完毕了哦！
                pageNumber = 1;
                // Resetting the page and emptying tmpList before the request makes page 1 replace
                // the old rows.
                tmpList.clear();
                getPolicyList();
                // The control is told the refresh succeeded as soon as the request is queued.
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
                // 千万别忘了告诉控件加载完毕了哦！
                if (pageCount > pageNumber) {
                    // With pageCount 4 and pageNumber 3, this requests page 4; after that, later
                    // load-more gestures send nothing.
                    pageNumber++;
                    getPolicyList();
                }
                // The load-more control is finished in both branches, even when there is no next
                // page.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 800);
    }

}
