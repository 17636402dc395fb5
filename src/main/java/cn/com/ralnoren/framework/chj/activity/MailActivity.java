/*
 * Shows the signed-in user's messages as a paged, pull-to-refresh list and lets the user open one,
 * mark it read, or clear them all. getData fetches one page with Volley, appends it to tmpList,
 * and copies tmpList into list, which backs the MailAdapter. A pull-down refresh and a return from
 * a message both restart at page 1, while a pull-up loads the next page until pageCount is
 * reached. Each fetched id is added to clearStrID, and clearMail posts that string from a worker
 * thread, with the result coming back to the main thread through handler. Each request picks the
 * enterprise or personal endpoint by comparing the stored user nature with Help.enterprise.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.MailAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout.OnRefreshListener;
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
 * 功能/消息界面
 */
public class MailActivity extends BaseActivity implements OnClickListener, OnRefreshListener {

    /**
     * Created in intview, then stopped and set to null in onDestroy; the delayed refresh handlers
     * treat a null queue as a sign that the activity is gone.
     */
    private RequestQueue mQueue;

    private Context context;

    private ImageButton mail_finish;

    private ListView listview;

    private PullToRefreshLayout ptrl;

    private MailAdapter adapter;

    /**
     * Rows shown by the adapter, each a map with title, content, time and id keys. It is cleared
     * and refilled in place from tmpList, so the adapter keeps the same list object.
     */
    private List<Map<String, String>> list;

    /**
     * Holds every row loaded since the last reset to page 1, so loading page 2 adds to page 1
     * instead of replacing it.
     */
    private List<Map<String, String>> tmpList;

    private TextView empty;

    private ImageView notImage;

    /**
     * Comma-separated ids of all loaded messages, ending with a comma; for example, ids 5 and 7
     * give "5,7,". It is sent as the str parameter when clearing and is reset to empty whenever
     * paging restarts.
     */
    private String clearStrID = "";

    private int pageNumber = 1;

    /**
     * Total pages reported by the last response; onLoadMore stops advancing once pageNumber
     * reaches this value.
     */
    private int pageCount = 1;

    /**
     * ListView单击监听
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            // Marks the message read on the server before opening it; nothing waits for that
            // request to finish.
            getRead(list.get(position).get("id"));
            // Request code 6001 makes onActivityResult reload from page 1 when the details screen
            // closes, so a deleted message disappears from the list.
            startActivityForResult(new Intent(context, MailParticularsActivity.class).putExtra("id", list.get(position).get("id")), 6001);
        }
    };

    /**
     * Created on the main thread, so messages sent from clearMail's worker thread run here, where
     * views can be changed. onDestroy sets it to null, and the worker checks for that before
     * sending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The worker sends 819 when the server reports status true for the clear request, and
            // 1092 for any other status.
            if (msg.what == 819) {
                list.clear();
                // Views are switched only when an adapter exists, which means at least one page
                // with rows was shown; the success toast appears either way.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    empty.setVisibility(View.GONE);
                    ptrl.setVisibility(View.GONE);
                    notImage.setVisibility(View.VISIBLE);
                }
                T.showShort(context, getString(R.string.empty_successful));
            } else if (msg.what == 1092) {
                T.showShort(context, getString(R.string.empty_failure));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        intview();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are set to null so that later callbacks can tell the activity is gone:
        // clearMail checks handler, the error listener checks the views, and the refresh handlers
        // check mQueue.
        handler = null;
        ptrl = null;
        mail_finish = null;
        listview = null;
        list = null;
        tmpList = null;
        adapter = null;
        empty = null;
        notImage = null;
        clearStrID = null;
        context = null;
        mQueue.stop();
        mQueue = null;
        setContentView(R.layout.activity_null);
        System.gc();
    }

    /**
     * 初始化
     */
    private void intview() {
        // context must be set before the queue and the adapter are created from it.
        context = this;
        ptrl = (PullToRefreshLayout) findViewById(R.id.mail_refresh_view);
        empty = (TextView) findViewById(R.id.empty);
        listview = (ListView) findViewById(R.id.mail_listview);
        mail_finish = (ImageButton) findViewById(R.id.mail_finish);
        notImage = (ImageView) findViewById(R.id.mail_imageview);
        mail_finish.setOnClickListener(this);
        empty.setOnClickListener(this);
        ptrl.setOnRefreshListener(this);
        mQueue = Volley.newRequestQueue(context);
        list = new ArrayList<Map<String, String>>();
        tmpList = new ArrayList<Map<String, String>>();
        listview.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 重新加载
     */
    public void loadAfreshClick(View v) {
        // Fetches again with the current pageNumber, without clearing tmpList or clearStrID.
        getData();
    }

    /**
     * 标记已读
     */
    private void getRead(String id) {
        // Sends a read mark for one message id and does not wait for the result. The response is
        // only logged, and errors leave the UI unchanged.
        String urlPath = "";
        if (Help.enterprise.equals(SPFUtils.getUserNature())) {
            urlPath = MyURL.ENTERPRISE_MESSAGE_READ(SPFUtils.getSessId(), id);
        } else {
            urlPath = MyURL.PERSONAL_MESSAGE_READ(SPFUtils.getSessId(), id);
        }
        StringRequest stringRequest = new StringRequest(urlPath,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG", response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * 读取数据
     */
    private void getData() {
        // Requests page pageNumber and merges it into the list. Callers that want a fresh list
        // reset pageNumber, tmpList and clearStrID before calling.
        String urlPath = "";
        if (Help.enterprise.equals(SPFUtils.getUserNature())) {
            urlPath = MyURL.ENTERPRISE_MESSAGE(SPFUtils.getSessId(), pageNumber);
        } else {
            urlPath = MyURL.PERSONAL_MESSAGE(SPFUtils.getSessId(), pageNumber);
        }
        StringRequest stringRequest = new StringRequest(urlPath,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject js = new JSONObject(response);
                            // The server reports an expired session through msg. The user is sent
                            // to login with request code 6749, and on return that code closes this
                            // screen.
                            if (getString(R.string.session_invalid).equals(js.optString("msg"))) {
                                startActivityForResult(new Intent(context, LoginActivity.class), 6749);
                                SPFUtils.setLoginState(false);
                                T.showLong(context, getString(R.string.user_info_failure));
                            } else {
                                JSONArray array = js.optJSONArray("messages");
                                // A response without messages leaves pageCount and tmpList
                                // unchanged, but the list is still redrawn from tmpList below.
                                if (array != null) {
                                    // optInt gives 0 when pageCount is missing, which keeps
                                    // onLoadMore from advancing.
                                    pageCount = js.optInt("pageCount");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject j = array.getJSONObject(i);
                                        Map<String, String> m = new HashMap<String, String>();
                                        // getString throws if any of the four fields is missing.
                                        // The catch then skips the list update, while rows already
                                        // added for this page stay in tmpList.
                                        m.put("title", j.getString("title"));
                                        m.put("content", j.getString("memo"));
                                        m.put("time", j.getString("send_date"));
                                        m.put("id", j.getString("id"));
                                        clearStrID += j.getString("id") + ",";
                                        tmpList.add(m);
                                    }
                                }
                                // The list is refilled in place rather than reassigned, because
                                // the adapter holds this list object.
                                list.clear();
                                list.addAll(tmpList);
                                // When there are rows, the list and the clear control are shown
                                // and the placeholder image is hidden; when there are none, only
                                // the image shows. The adapter is built on the first non-empty
                                // result, and later results only notify it.
                                if (list.size() > 0) {
                                    ptrl.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.VISIBLE);
                                    notImage.setVisibility(View.GONE);
                                    if (adapter == null) {
                                        adapter = new MailAdapter(list, context);
                                        listview.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    ptrl.setVisibility(View.GONE);
                                    empty.setVisibility(View.GONE);
                                    notImage.setVisibility(View.VISIBLE);
                                }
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
                // These fields may already be null after onDestroy, in which case the view changes
                // are skipped. Otherwise a failure hides all three views.
                if (ptrl != null && notImage != null && empty != null) {
                    ptrl.setVisibility(View.GONE);
                    notImage.setVisibility(View.GONE);
                    empty.setVisibility(View.GONE);
                }
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * 清空
     */
    private void clearMail() {
        // Posts the session id and every loaded id to the delete endpoint off the main thread,
        // then passes the outcome to handler as 819 or 1092. Only ids from pages already loaded
        // are in clearStrID.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
                nvps.add(new BasicNameValuePair("str", clearStrID));
                try {
                    String content = "";
                    if (Help.enterprise.equals(SPFUtils.getUserNature())) {
                        content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_MESSAGE_DELETE, nvps);
                    } else {
                        content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_MESSAGE_DELETE, nvps);
                    }
                    JSONObject json = new JSONObject(content);
                    if (json.optBoolean("status") && handler != null) {
                        handler.sendEmptyMessage(819);
                    } else if (handler != null) {
                        handler.sendEmptyMessage(1092);
                    }
                } catch (Exception e) {
                    // A network or JSON failure is only printed and no message is sent, so no
                    // toast appears.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mail_finish:
                // Returns result code 997 to the caller before closing.
                setResult(997);
                finish();
                break;

            case R.id.empty:
                // Confirmation dialog; the clearing action is attached to the negative button
                // labelled 清空.
                CustomDialog.Builder builder = DialogUtils.showDeleteDialog(
                        context, getString(R.string.clear_content),
                        getString(R.string.clear_not_cancel), "取消");
                builder.setNegativeButton("清空",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearMail();
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // This Handler is created on the main thread, so the reset runs there after 800 ms. Paging
        // restarts at 1 with tmpList and clearStrID emptied. refreshFinish is called as soon as
        // the request is queued, not when the response arrives.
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
                // Advances only while pages remain. For example, with pageCount 3, pages 2 and 3
                // load, and further pulls only end the indicator. tmpList is kept, so each new
                // page is appended.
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
        // Back from the details screen: reload from page 1 so read or deleted changes show.
        if (requestCode == 6001) {
            pageNumber = 1;
            clearStrID = "";
            tmpList.clear();
            getData();
        } else if (requestCode == 6749) {
            // Back from login after an expired session: this screen closes instead of fetching
            // again.
            finish();
        }
    }
}
