/*
 * Lists facilitating agencies page by page in a pull-to-refresh ListView, with rows fetched by
 * Volley from MyURL.FACILITATING_AGENCY plus the page number. intview finds the views, resets the
 * list state and opens a new request queue, and then getData asks for the current page. Each
 * response appends its agencies to tmpList, which keeps every page loaded so far, and copies
 * tmpList into list, the list the adapter holds. Refresh restarts at page 1 with tmpList emptied,
 * and load-more advances pageNumber only while the server's pageCount is larger. A tap opens
 * FacilitatingAgencyActivity with the row's id.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.FacilitatingAgencyActivity;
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
import org.json.JSONObject;

/**
 * 生产促进机构（促进孵化机构）
 */
public class OrganizationFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    private View contentView;
    private Context context;
    private ListView listview;
    /**
     * list is the adapter's data and is changed in place; tmpList collects the rows of all pages
     * loaded since the last reset.
     */
    private List<Map<String, String>> list, tmpList;
    private ScienceInstitutionsAdapter adapter;
    /**
     * pageCount is overwritten by every response that contains an agency array and stops load-more
     * once pageNumber reaches it.
     */
    private int pageCount = 1;
    private int pageNumber = 1;
    private RequestQueue mQueue;
    private ImageView notImage;
    private ImageButton afreshLoad;
    private PullToRefreshLayout ptrl;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.common_refresh_listview, null);
        intview();
        getData();
        return contentView;
    }

    private void intview() {
        afreshLoad = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);
        notImage = (ImageView) contentView.findViewById(R.id.common_listview_null_imageview);
        ptrl = (PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_listview_view);
        // The refresh and load-more callbacks of this layout arrive at onRefresh and onLoadMore
        // below.
        ptrl.setOnRefreshListener(this);
        listview = (ListView) contentView.findViewById(R.id.common_refresh_listview);
        list = new ArrayList<>();
        // A new view starts over: its first page gets a new adapter on its new list.
        adapter = null;
        // The page and adapter are reset here because onCreateView can run again for the same
        // fragment instance with a new layout.
        pageNumber = 1;
        tmpList = new ArrayList<>();
        if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
        // The delayed handlers treat a null mQueue as the sign that onDestroy has run.
        mQueue = Volley.newRequestQueue(context);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is an index into list, which the adapter shares, so the id belongs to
                // the tapped row.
                startActivity(new Intent(context, FacilitatingAgencyActivity.class).putExtra("id", list.get(position).get("id")));
            }
        });

        afreshLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry button asks again for the current page without clearing tmpList.
                getData();
            }
        });
    }

    private void getData() {
        // The page number is appended as text to the URL constant, so page 3 gives the constant
        // followed by "3".
        StringRequest stringRequest = new StringRequest(MyURL.FACILITATING_AGENCY + pageNumber, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optJSONArray returns null when "help_agencys" is absent or is not an array.
                    // Then no rows are added and pageCount is kept, and list is still rebuilt from
                    // tmpList.
                    JSONArray array = json.optJSONArray("help_agencys");
                    if (array != null) {
                        pageCount = json.optInt("pageCount");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsontwice = array.optJSONObject(i);
                            Map<String, String> m = new HashMap<String, String>();
                            m.put("id", jsontwice.optString("id"));
                            m.put("title", jsontwice.optString("title"));
                            // The server's "stars" value is stored under "star", and "dis_icon"
                            // under "img_path"; the adapter reads these map keys.
                            m.put("star", jsontwice.optString("stars"));
                            m.put("name", jsontwice.optString("name"));
                            m.put("img_path", jsontwice.optString("dis_icon"));
                            tmpList.add(m);
                        }
                    }

                    // list becomes a full copy of tmpList. For example, after two pages of ten
                    // agencies each, it holds twenty rows in page order.
                    list.clear();
                    list.addAll(tmpList);
                    if (list.size() > 0) {
                        notImage.setVisibility(View.GONE);
                        ptrl.setVisibility(View.VISIBLE);
                        // The first non-empty response after intview creates and attaches the
                        // adapter, and later ones only tell it that list changed.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new ScienceInstitutionsAdapter(context, list);
                            listview.setAdapter(adapter);
                        }
                    } else {
                        // With no rows at all, the list is hidden and the empty image is shown.
                        ptrl.setVisibility(View.GONE);
                        notImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Malformed JSON lands here and leaves list and the views unchanged.
                    e.printStackTrace();
                }

                Log.d("TAG", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // The fields are null after onDestroy, so a late error skips the views. Otherwise
                // both the list and the empty image are hidden.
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
                tmpList.clear();
                // Emptying tmpList and going back to page 1 makes the fetched page replace the old
                // rows instead of being added to them.
                pageNumber = 1;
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
                // 千万别忘了告诉控件加载完毕了哦！
                if (pageCount > pageNumber) {
                    // With pageCount 2 and pageNumber 2, no request is sent, but loadmoreFinish
                    // below still closes the control.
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
        contentView = null;
        // The queue is stopped before it is set to null, which makes handlers still waiting on
        // their 800 ms delay return early.
        mQueue.stop();
        mQueue = null;
        context = null;
        listview = null;
        adapter = null;
        ptrl = null;
        list = null;
        tmpList = null;
        notImage = null;
        afreshLoad = null;
        System.gc();
    }
}
