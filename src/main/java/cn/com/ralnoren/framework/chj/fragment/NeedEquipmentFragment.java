/*
 * Shows a paged grid of needed devices loaded over HTTP with Volley, and picks both the request
 * URL and the activity opened on a tap from the flag held in the fragment arguments. onCreateView
 * builds the views and a request queue in initView, then getData asks for page pageNumber. Each
 * response appends its devices to tmpList, which holds every page loaded since the last reset, and
 * then copies all of tmpList into list, the list the adapter was built on. Pull-to-refresh clears
 * tmpList and starts again at page 1, load-more asks for the next page only while pageCount is
 * above pageNumber, and a matching activity result also reloads from page 1.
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
 * 需求仪器
 *
 */
@SuppressLint("ValidFragment")
public class NeedEquipmentFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener {

    private Context context;
    private View contentView;
    /**
     * list is the adapter's backing list and is refilled in place with clear and addAll, so the
     * adapter keeps seeing the same object; tmpList gathers the rows of every page loaded since
     * the last reset.
     */
    private List<Map<String, String>> list, tmpList;
    private GridView gridView;
    private EquipmentGridAdapter adapter;
    private PullToRefreshLayout ptrl;
    private ImageView notImage;
    /**
     * pageNumber is the page last requested; pageCount comes from each response's "pageCount" and
     * is the upper bound for load-more.
     */
    private int pageNumber = 1, pageCount = 1;
    private RequestQueue mQueue;
    private ImageButton afreshLoad;
    /**
     * 1 selects the device-need URL; 2 and 3 select the enterprise list built with the session id
     * and "need"; 3 also sends a tap to MyApplyForActivity instead of the details screen.
     */
    private int flag = 0;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the activity started from onItemClick uses request code 9854. Clearing tmpList and
        // resetting the page first makes the reloaded page 1 replace the old rows instead of being
        // appended to them.
        if (requestCode == 9854 && resultCode == 5486) {
            pageNumber = 1;
            tmpList.clear();
            getData();
        }
    }

    public NeedEquipmentFragment() {
    }

    /**
     * The flag is also kept in the arguments, so a fragment rebuilt by the system through the no-argument
     * constructor gets it back.
     */
    public NeedEquipmentFragment(int flag) {
        this.flag = flag;
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // onAttach runs before onCreateView, so flag is restored from the arguments before the
        // first getData picks a URL.
        flag = getArguments().getInt("flag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.common_refresh_gridview, null);
        initView();
        getData();
        return contentView;
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) contentView.findViewById(R.id.common_refresh_gridview_view);
        notImage = (ImageView) contentView.findViewById(R.id.common_gridview_null_imageview);
        gridView = (GridView) contentView.findViewById(R.id.common_refresh_gridview);
        afreshLoad = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);
        ptrl.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);
        afreshLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });

        tmpList = new ArrayList<>();
        list = new ArrayList<>();
        // A new view starts over: its first page gets a new adapter on its new list.
        adapter = null;
        pageNumber = 1;
        if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
        // A fresh queue is made for every new view; onDestroy later sets it to null, and the
        // delayed handlers check for that.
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
        mQueue.stop();
        mQueue = null;
        afreshLoad = null;
        System.gc();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent;
        if (flag == 3) {
            intent = new Intent(context, MyApplyForActivity.class);
        } else {
            intent = new Intent(context, EquipmentDetailsActivity.class);
        }
        // position indexes list, which matches the grid rows because the adapter was built on this
        // same list object.
        intent.putExtra("id", list.get(position).get("id"));
        intent.putExtra("flag", flag);
        // The request code lets onActivityResult recognise this screen's result and reload.
        startActivityForResult(intent, 9854);
    }

    private void getData() {
        String urlPath = null;
        if (flag == 1) {
            // The page number is appended to the URL constant as text, so page 2 gives the
            // constant followed by "2".
            urlPath = MyURL.DEVICE_NEED + pageNumber;
        } else if (flag == 2 || flag == 3) {

            urlPath = MyURL.ENTERPRISE_DEVICE_LIST(pageNumber, SPFUtils.getSessId(), "need");
        }

        StringRequest stringRequest = new StringRequest(urlPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optJSONArray returns null when "devices" is missing or is not an array. In
                    // that case nothing is added and pageCount is kept, but list is still refilled
                    // from tmpList, so an empty first page shows notImage.
                    JSONArray array = json.optJSONArray("devices");
                    if (array != null) {

                        pageCount = json.optInt("pageCount");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject js = array.optJSONObject(i);
                            Map<String, String> m = new HashMap<String, String>();
                            // optString returns "" for a missing key, so every row has all three
                            // keys.
                            m.put("head_img_path", js.optString("device_img"));
                            m.put("id", js.optString("id"));
                            m.put("name", js.optString("name"));
                            tmpList.add(m);
                        }

                    }
                    // All of tmpList is copied in page order. For example, after pages 1 and 2
                    // with ten devices each, list holds twenty rows.
                    list.clear();
                    list.addAll(tmpList);
                    if (list.size() > 0) {
                        notImage.setVisibility(View.GONE);
                        ptrl.setVisibility(View.VISIBLE);
                        // initView nulls adapter, so the first non-empty response for a view
                        // creates and attaches it, and later responses only notify it.
                        if (adapter == null) {
                            adapter = new EquipmentGridAdapter(context, list);
                            gridView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ptrl.setVisibility(View.GONE);
                        notImage.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Unparseable JSON ends here, so list and the views stay as they were.
                    e.printStackTrace();
                }

                Log.d("TAG", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("TAG", error.getMessage(), error);
                // ptrl and notImage are null after onDestroy, so the check skips the view changes.
                // Otherwise both views are hidden.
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
                pageNumber = 1;
                getData();
                // refreshFinish is called as soon as the request is queued, without waiting for
                // the response.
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
                    // With pageCount 3 and pageNumber 1, the first load-more requests page 2, the
                    // second requests page 3, and the third sends no request but still finishes
                    // the control.
                    pageNumber++;
                    getData();
                }
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 800);
    }
}
