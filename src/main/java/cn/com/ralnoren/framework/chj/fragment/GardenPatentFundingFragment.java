/*
 * Shows a paged, pull-to-refresh list of patent subsidy entries for one pid, fetched with Volley,
 * and opens a details screen when an entry is tapped. initView sets up fresh lists, resets paging
 * and starts a new request queue, and then getData requests the current page. Each response
 * appends its parsed rows to tmpList, copies all of tmpList into list, and either creates the
 * adapter or notifies it. Refresh clears tmpList and returns to page 1, while load-more moves to
 * the next page only while pageCount is greater. Both paths wait 800 ms and do nothing once
 * onDestroy has set the queue to null.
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
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.PatentSubsidizeDetailsActivity;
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
 * @Description：科技专利资助
 */
@SuppressLint("ValidFragment")
public class GardenPatentFundingFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Context context;
    private View contentView;
    private PullToRefreshLayout ptrl;
    private RequestQueue mQueue;
    private ListView listView;
    private AdvisoryCommitteeAdapter adapter;
    private ImageView notImage;

    /**
     * Backing list for the adapter, rebuilt from tmpList after every successful parse so the same
     * instance stays attached.
     */
    private List<Map<String, String>> list;
    /**
     * Holds the rows of every page loaded since the last refresh; each response appends to it.
     */
    private List<Map<String, String>> tmpList;
    private int pageNumber = 1;
    /**
     * Total pages reported by the server; it starts at 1 so load-more does nothing until the first
     * response sets it.
     */
    private int pageCount = 1;
    private String pid;

    public GardenPatentFundingFragment() {
    }

    /**
     * Also stores pid in the arguments, because onAttach reads pid from there rather than from the
     * field.
     */
    public GardenPatentFundingFragment(String pid) {
        this.pid = pid;
        Bundle args = new Bundle();
        args.putString("pid", pid);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        pid = getArguments().getString("pid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.common_refresh_listview, null);
        initView();
        // Must run after initView, which creates the queue and lists that the request and its
        // callback use.
        getData();
        return contentView;
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view);
        notImage = (ImageView) contentView.findViewById(R.id.common_listview_null_imageview);
        listView = (ListView) contentView.findViewById(R.id.common_refresh_listview);
        ptrl.setOnRefreshListener(new MyRefreshListener());
        listView.setOnItemClickListener(this);
        tmpList = new ArrayList<Map<String, String>>();
        list = new ArrayList<Map<String, String>>();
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
        contentView = null;
        mQueue.stop();
        // The refresh and load-more handlers check this null to skip work that is due after the
        // fragment is gone.
        mQueue = null;
        listView = null;
        notImage = null;
        adapter = null;
        ptrl = null;
        list = null;
        tmpList = null;
        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly, and list holds exactly the rows the adapter shows.
        startActivity(new Intent(context, PatentSubsidizeDetailsActivity.class)
                .putExtra("id", list.get(position).get("id"))
                .putExtra("title", getString(R.string.patent_subsidize_details)));
    }

    private void getData() {
        // The URL is built from the current pageNumber and pid, so callers set pageNumber before
        // calling.
        StringRequest stringRequest = new StringRequest(MyURL.PATENT_SUBSIDIZE_LIST(pageNumber, pid), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.optJSONArray("patentGrants");
                    // If "patentGrants" is absent, pageCount keeps its old value and no rows are
                    // added, but list is still rebuilt from tmpList.
                    if (array != null) {
                        pageCount = json.optInt("pageCount");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject js = array.getJSONObject(i);
                            Map<String, String> m = new HashMap<String, String>();
                            // getString throws on a missing key; rows parsed before that stay in
                            // tmpList, while list keeps its previous contents because the catch
                            // skips the rebuild.
                            m.put("head_img_path", js.getString("disPath"));
                            m.put("id", js.getString("id"));
                            m.put("name", js.getString("title"));
                            m.put("memo", js.getString("memo"));
                            tmpList.add(m);
                        }
                    }
                    // Example: page 1 gives 10 rows and pageCount 3, and load-more then adds 10
                    // more, so tmpList and list both hold 20 rows.
                    list.clear();
                    list.addAll(tmpList);
                    if (list.size() > 0) {
                        notImage.setVisibility(View.GONE);
                        ptrl.setVisibility(View.VISIBLE);
                        // The adapter is made once per view; later pages only notify it, because
                        // it wraps the same list instance.
                        if (adapter == null) {
                            adapter = new AdvisoryCommitteeAdapter(context, list);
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
                // On a network error the list and visibility are left as they were.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);
    }


    private class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The Handler delays the work by 800 ms before a new request is queued.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mQueue == null) return; // onDestroy ran during the delay
                    pageNumber = 1;
                    tmpList.clear();
                    getData();
                    // Finish is reported as soon as the request is queued, not when its response
                    // arrives.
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
                    // Example: with pageCount 3 and pageNumber 3, no request is made and only the
                    // load-more indicator is finished.
                    if (pageCount > pageNumber) {
                        ++pageNumber;
                        getData();
                    }
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }.sendEmptyMessageDelayed(0, 800);
        }
    }
}
