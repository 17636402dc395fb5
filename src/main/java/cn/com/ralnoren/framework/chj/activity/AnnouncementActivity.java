/*
 * Lists announcements page by page from a Volley request, with pull-to-refresh, pull-up load-more
 * and a details screen opened on tap. Each response appends its rows to tmpList and then copies
 * all of tmpList into list, the list the adapter shows, so the view holds every page loaded since
 * the last refresh. onRefresh restarts at page 1 with an empty tmpList. onLoadMore asks for the
 * next page only while the server's pageCount is larger than pageNumber. The adapter is refreshed
 * again on each resume.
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
import cn.com.ralnoren.framework.chj.adapter.AnnouncementAdapter;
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
 * 公告
 */
public class AnnouncementActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private Context context;
    private PullToRefreshLayout ptrl;
    private ListView listView;
    private AnnouncementAdapter adapter;
    private List<Map<String, String>> list;
    /**
     * Collects rows from every page since the last refresh; list is refilled from it after each
     * response.
     */
    private List<Map<String, String>> tmpList;
    private ImageView notImage;
    private RequestQueue mQueue;
    /**
     * Page to request next, starting at 1; it is appended to the list URL as text.
     */
    private int pageNumber = 1;
    private int pageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        // getData depends on mQueue and both lists, which initView creates.
        initView();
        getData();
    }

    private void initView() {
        context = this;
        ptrl = (PullToRefreshLayout) findViewById(R.id.announcement_refresh_view);
        listView = (ListView) findViewById(R.id.announcement_listview);
        notImage = (ImageView) findViewById(R.id.announcement_null_image);
        ptrl.setOnRefreshListener(this);
        list = new ArrayList<>();
        tmpList = new ArrayList<>();
        mQueue = Volley.newRequestQueue(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row at the tapped position supplies the id extra; the title extra is a fixed
                // string resource.
                startActivity(new Intent(context, AnnouncementDetailsActivity.class).
                        putExtra("title", getString(R.string.announcement_details)).
                        putExtra("id", list.get(position).get("id")));
            }
        });
    }

    /**
     * 重新加载按钮
     *
     * @param v
     */
    public void loadAfreshClick(View v) {
        getData();
    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void announcementClick(View v) {
        finish();
    }

    /**
     * 公告列表
     */
    private void getData() {
        // Example: on page 2 the URL is ANNOUNCEMENT_LIST followed by the character 2.
        StringRequest stringRequest = new StringRequest(MyURL.ANNOUNCEMENT_LIST + pageNumber, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    // When newses is missing, nothing is appended and pageCount keeps its last
                    // value, yet list is still rebuilt from tmpList.
                    JSONArray array = js.optJSONArray("newses");
                    if (array != null) {
                        // optInt returns 0 for a missing pageCount, after which onLoadMore never
                        // requests another page.
                        pageCount = js.optInt("pageCount");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject j = array.getJSONObject(i);
                            Map<String, String> m = new HashMap<String, String>();
                            m.put("id", j.getString("id"));
                            m.put("dis_path", j.getString("dis_path"));
                            m.put("title", j.getString("title"));
                            // create_date is stored under the key time, and the rows are read by
                            // that key from here on.
                            m.put("time", j.getString("create_date"));
                            m.put("memo", j.getString("memo"));
                            // Any missing key makes getString throw; the catch then skips the
                            // rebuild below, while rows already added stay in tmpList.
                            m.put("isNew", j.getString("isNew"));
                            tmpList.add(m);
                        }
                    }
                    // Clear-and-copy keeps the list instance the adapter holds, so
                    // notifyDataSetChanged picks up the change.
                    list.clear();
                    list.addAll(tmpList);
                    if (list.size() > 0) {
                        notImage.setVisibility(View.GONE);
                        ptrl.setVisibility(View.VISIBLE);
                        // The first non-empty response creates the adapter; later ones only notify
                        // it.
                        if (adapter == null) {
                            adapter = new AnnouncementAdapter(context, list);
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
                Log.e("TAG", error.getMessage(), error);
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
        // Runs on the looper of the calling thread after 800 ms.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mQueue == null) return; // onDestroy ran during the delay
                // Page 1 plus an empty tmpList makes the coming response replace the rows instead
                // of extending them.
                pageNumber = 1;
                tmpList.clear();
                getData();
                // Reports success as soon as the request is queued, before any response arrives.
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
                // Example: with pageCount 2 and pageNumber 2 nothing is sent, but the load-more
                // state still ends.
                if (pageCount > pageNumber) {
                    pageNumber++;
                    getData();
                }
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter stays null until the first non-empty response, so a resume before then does
        // nothing.
        if (adapter != null) adapter.notifyDataSetChanged(); // 读过的公告去掉“新”标记
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
        ptrl = null;
        listView = null;
        adapter = null;
        list = null;
        tmpList = null;
        notImage = null;
        // Stopping the queue halts its dispatchers; the delayed handlers check mQueue for null to
        // detect that this has run.
        mQueue.stop();
        mQueue = null;
        setContentView(R.layout.activity_null);
        System.gc();
    }
}
