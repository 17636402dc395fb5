/*
 * Shows the signed-in user's joined courses as a paged, pull-to-refresh list, and lets the user
 * clear them all. getData picks the enterprise or personal list URL from the stored user nature.
 * It appends each page's entries to tmpList and their ids to clearStrID, then copies tmpList into
 * list, which the adapter displays. Pull-to-refresh, the retry click and a return from the details
 * screen all reset the page to 1 and empty tmpList and clearStrID before calling getData.
 * clearCourses posts clearStrID on a background thread and reports back through the handler field.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.MyCourseAdapter;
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

/**
 * 我的课程
 */
public class MyCourseActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    private Context context;
    private RequestQueue mQueue;
    private ImageView notImage;
    private TextView clearText;
    /**
     * Total pages from the last response. It starts at 1, so load-more does nothing until the
     * server reports more pages (1 > 1 is false).
     */
    private int pageCount = 1;
    private int pageNumber = 1;
    private PullToRefreshLayout ptrl;
    private ListView listView;
    private MyCourseAdapter adapter;
    /**
     * tmpList collects every page loaded since the last reset. list is the adapter's backing list
     * and is refilled from tmpList after each response, so the adapter keeps the same list
     * instance.
     */
    private List<Map<String, String>> list, tmpList;
    /**
     * Ids of every loaded course, each followed by a comma: ids 4 and 9 give "4,9,". It is sent as
     * the str parameter when clearing.
     */
    private String clearStrID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);
        ptrl = (PullToRefreshLayout) findViewById(R.id.my_course_refresh_view);
        listView = (ListView) findViewById(R.id.my_course_listview);
        notImage = (ImageView) findViewById(R.id.my_course_null_image);
        clearText = (TextView) findViewById(R.id.my_course_clear);
        list = new ArrayList<Map<String, String>>();
        tmpList = new ArrayList<Map<String, String>>();
        context = this;
        // The queue is owned by this activity and is stopped and nulled in onDestroy; the delayed
        // refresh handlers test it for null.
        mQueue = Volley.newRequestQueue(context);
        ptrl.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        getData();
    }

    /**
     * Restarts from page 1. tmpList and clearStrID must be emptied first, or the reload would
     * append to the old entries and ids.
     */
    public void loadAfreshClick(View v) {
        pageNumber = 1;
        clearStrID = "";
        tmpList.clear();
        getData();
    }

    public void myCourseClick(View v) {
        switch (v.getId()) {
            case R.id.my_course_back_btn:
                finish();
                break;
            case R.id.my_course_clear:
                // The dialog's negative button is the one labelled for clearing, so clearCourses runs
                // only on that button.
                CustomDialog.Builder builder = DialogUtils.showDeleteDialog(this,
                        this.getString(R.string.clear_content),
                        this.getString(R.string.clear_not_cancel), "取消");
                builder.setNegativeButton("清空",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                clearCourses();
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
    }

    /**
     * 获取我的课程
     */
    private void getData() {
        // Enterprise users and everyone else use different list endpoints; the same split applies
        // when clearing.
        String urlPath = "";
        if (Help.enterprise.equals(SPFUtils.getUserNature())) {// 企业用户
            urlPath = MyURL.ENTERPRISE_JOIN_LESSON_LIST;
        } else {// 个人用户
            urlPath = MyURL.PERSONAL_JOIN_LESSON_LIST;
        }
        // session_id is appended straight onto the constant URL, with no separator added here.
        // Page size is fixed at 10.
        StringRequest stringRequest = new StringRequest(urlPath + "session_id=" + SPFUtils.getSessId()
                + "&pageSize=10&pageNumber=" + pageNumber, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // If the lessones array is missing, pageCount and tmpList stay as they were,
                    // but list is still rebuilt from tmpList below, so earlier pages remain shown.
                    JSONArray array = json.optJSONArray("lessones");
                    if (array != null) {
                        pageCount = json.optInt("pageCount");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject js = array.getJSONObject(i);
                            Map<String, String> m = new HashMap<String, String>();
                            m.put("lesson_time", js.getString("lesson_time"));
                            m.put("imgPath", js.getString("img_path"));
                            m.put("id", js.getString("id"));
                            m.put("name", js.getString("name"));
                            m.put("teacher", js.getString("teacher"));
                            tmpList.add(m);
                            clearStrID = clearStrID + js.getString("id") + ",";
                        }
                    }
                    // list is replaced with all of tmpList, not just this page. After page 2
                    // loads, list holds page 1's 10 entries plus page 2's.
                    list.clear();
                    list.addAll(tmpList);
                    if (list.size() > 0) {
                        clearText.setVisibility(View.VISIBLE);
                        ptrl.setVisibility(View.VISIBLE);
                        notImage.setVisibility(View.GONE);
                        // The adapter is created on the first non-empty result; later results only
                        // notify it, since it holds the same list.
                        if (adapter == null) {
                            adapter = new MyCourseAdapter(context, list);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        clearText.setVisibility(View.GONE);
                        ptrl.setVisibility(View.GONE);
                        notImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse failure, such as a key missing for getString, stops the loop.
                    // Entries already added to tmpList stay, but list and the views are not
                    // updated for this response.
                    e.printStackTrace();
                }
                Log.d("TAG", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // The views may already be null if onDestroy ran before the response arrived. On
                // error all three views are hidden.
                if (ptrl != null && notImage != null && clearText != null) {
                    ptrl.setVisibility(View.GONE);
                    notImage.setVisibility(View.GONE);
                    clearText.setVisibility(View.GONE);
                }
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Waits 800 ms before reloading. refreshFinish is called right after the request is
        // queued, not when its response arrives.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mQueue == null) return; // onDestroy ran during the delay
                tmpList.clear();
                pageNumber = 1;
                clearStrID = "";
                getData();
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        };
        handler.sendEmptyMessageDelayed(0, 800);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mQueue == null) return; // onDestroy ran during the delay
                // With pageCount 3 and pageNumber 3, no request is made, but loadmoreFinish is
                // still called so the footer stops.
                if (pageCount > pageNumber) {
                    pageNumber++;
                    getData();
                }
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        };
        handler.sendEmptyMessageDelayed(0, 800);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the details screen with flag 101 and request code 8512; onActivityResult matches
        // that code to reload the list.
        startActivityForResult(new Intent(context, AnnouncementDetailsActivity.class)
                .putExtra("title", getString(R.string.my_course_details))
                .putExtra("flag", 101)
                .putExtra("id", list.get(position).get("id")), 8512);
    }

    /**
     * 清空我的课程
     */
    private void clearCourses() {
        // The POST runs on a new thread. The outcome reaches the UI thread as message 819 when the
        // JSON status is true, or 1092 otherwise.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String content = "";
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
                nvps.add(new BasicNameValuePair("str", clearStrID));
                try {
                    if (Help.enterprise.equals(SPFUtils.getUserNature())) {// 企业用户
                        content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_JOIN_LESSON_DELETE, nvps);
                    } else {// 个人用户
                        content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_JOIN_LESSON_DELETE, nvps);
                    }
                    // A network or JSON exception is only logged: no message is sent, so no toast
                    // appears.
                    JSONObject json = new JSONObject(content);
                    if (json.optBoolean("status")) {
                        // handler is nulled in onDestroy, so a clear that finishes after the
                        // activity is destroyed sends nothing.
                        if (handler != null) {
                            handler.sendEmptyMessage(819);
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(1092);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. On 819 it empties list; tmpList and clearStrID keep their contents until the next
     * reset.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 819) {
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    ptrl.setVisibility(View.GONE);
                    clearText.setVisibility(View.GONE);
                    notImage.setVisibility(View.VISIBLE);
                }
                T.showShort(MyCourseActivity.this, getString(R.string.empty_successful));
            } else if (msg.what == 1092) {
                T.showShort(MyCourseActivity.this, getString(R.string.empty_failure));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the details screen reloads page 1, whatever the result code.
        if (requestCode == 8512) {
            clearStrID = "";
            pageNumber = 1;
            tmpList.clear();
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are nulled so late callbacks can detect teardown: the delayed handlers check
        // mQueue, the clear thread checks handler, and the error listener checks the views.
        context = null;
        handler = null;
        mQueue.stop();
        mQueue = null;
        notImage = null;
        clearText = null;
        ptrl = null;
        listView = null;
        adapter = null;
        list = null;
        tmpList = null;
        clearStrID = null;
        setContentView(R.layout.activity_null);
        System.gc();
    }
}
