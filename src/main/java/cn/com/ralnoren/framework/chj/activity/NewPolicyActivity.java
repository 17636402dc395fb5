/*
 * Lists policy categories in a grid and searches policies by title, showing the results in a
 * full-screen popup below the search button. policyType fetches the category ids at start and
 * again on retry, and a grid tap passes the tapped position plus the whole id array to the
 * category screen. A search resets to page 1; getSearchContent appends each page of results to
 * tmpList, and showPopupWindows copies them into clist. showPopupWindows builds the popup only for
 * page 1 and afterwards only refreshes its list. Paging is driven by the popup list's scroll
 * listener, which compares pageNumber with the server's pageCount.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.NewPolicyGridAdapter;
import cn.com.ralnoren.framework.chj.adapter.SingAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.T;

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
 * 最新政策界面
 */

public class NewPolicyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private GridView gridview;
    private NewPolicyGridAdapter adapter;
    private ImageButton searchBtn;
    private Button cancelBtn;
    private EditText searchEdit;
    /**
     * Category ids in server order, filled by policyType; null until the first category response
     * has been parsed, and in that case a grid tap passes null.
     */
    private int[] policyId;

    /**
     * Accumulates every page of the current search; it is cleared only when a new search starts at
     * page 1.
     */
    private List<Map<String, String>> tmpList;
    /**
     * The list the popup adapter holds; it is refilled as a copy of tmpList each time a page
     * arrives.
     */
    private List<Map<String, String>> clist;
    private ListView clistview;
    private SingAdapter sAdapter;
    private View popupWindows;
    /**
     * Current search page, counted from 1; reset to 1 by each new search and raised by the popup's
     * scroll listener.
     */
    private int pageNumber = 1;
    /**
     * Total pages reported by the last successful search response; the starting 2 is overwritten
     * by every such response.
     */
    private int pageCount = 2;
    private LinearLayout failureLayout;

    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_policy);
        initView();
        policyType();
    }

    private void initView() {
        context = this;
        gridview = (GridView) findViewById(R.id.new_policy_gridview);
        searchBtn = (ImageButton) findViewById(R.id.new_policy_search_btn);
        cancelBtn = (Button) findViewById(R.id.new_policy_cancel_btn);
        searchEdit = (EditText) findViewById(R.id.new_policy_search_edit);
        failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
        searchBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        gridview.setOnItemClickListener(this);
        clist = new ArrayList<>();
        tmpList = new ArrayList<>();
        mQueue = Volley.newRequestQueue(context);

        // The popup content is inflated once here and reused, so its list view and adapter carry
        // over between searches.
        popupWindows = LayoutInflater.from(this).inflate(R.layout.popup_window_goods_list, null);
        clistview = (ListView) popupWindows.findViewById(R.id.popup_windows_screen_listview);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action is handled; returning false for any other
                // action leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchStr = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(searchStr)) {
                        T.showShort(context, getString(R.string.search_not_null));
                    } else {
                        // Clearing tmpList and resetting pageNumber before the request keeps the
                        // new results from being appended to the previous search's pages.
                        tmpList.clear();
                        pageNumber = 1;
                        getSearchContent();
                        InputMethodManager mInputMethodManager = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        mInputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        result = true;
                    }
                }
                return result;
            }
        });
    }

    //重新加载政策类别
    public void loadAfreshClick(View view) {
        // Takes a View, the signature a layout click handler needs, and reruns the category
        // request after a failure.
        policyType();
    }

    public void newPolicyBackClick(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
        gridview = null;
        adapter = null;
        sAdapter = null;
        searchBtn = null;
        cancelBtn = null;
        searchEdit = null;
        policyId = null;
        clist = null;
        tmpList = null;
        clistview = null;
        popupWindows = null;
        failureLayout = null;
        // policyType's error listener checks failureLayout for null before using it, since these
        // fields are cleared here.
        mQueue.stop();
        mQueue = null;
        setContentView(R.layout.activity_null);
        System.gc();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_policy_search_btn:
                String searchStr = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(searchStr)) {
                    T.showShort(context, getString(R.string.search_not_null));
                } else {
                    tmpList.clear();
                    pageNumber = 1;
                    InputMethodManager mInputMethodManager = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    getSearchContent();
                }
                break;
        }
    }

    private void showPopupWindows(View view, int v) {
        // clist is refilled from all of tmpList, so page 2 shows pages 1 and 2 together; the
        // cancel button appears only when at least one result exists.
        clist.clear();
        clist.addAll(tmpList);
        if (clist.size() > 0) {
            searchBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            T.showShort(context, getString(R.string.not_search_info));
        }

        // The adapter is created once around clist; later calls only notify it, which works
        // because clist stays the same list object.
        if (sAdapter == null) {
            sAdapter = new SingAdapter(this, clist);
            clistview.setAdapter(sAdapter);
        } else {
            sAdapter.notifyDataSetChanged();
        }
        if (pageNumber > 1) return; // 后续页只刷新已显示弹窗里的列表，不再新建弹窗
        clistview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads the next page only when scrolling stops with the last row visible and
                    // the server has more pages; with pageCount 3 it fetches pages 2 and 3, then
                    // stops at pageNumber 3.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (pageCount > pageNumber) {
                            pageNumber += 1;
                            getSearchContent();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The first page builds and shows the popup; the final true makes it focusable so
        // touches outside and back dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popupWindows, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        clistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's "id" from the search response goes to the details screen along with
                // the policy-details title.
                startActivity(new Intent(context, PatentSubsidizeDetailsActivity.class).putExtra("id",clist.get(position).get("id")).putExtra("title",getString(R.string.policy_details)));
                popupWindow.dismiss();
                cancelBtn.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
            }
        });
        // Any dismissal restores the search button and empties the search box.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                cancelBtn.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
                searchEdit.setText("");
            }
        });
        // Returning false consumes no touch, so the popup's own touch handling runs unchanged.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
        // Anchored below the view passed in, which getSearchContent gives as the search button.
        popupWindow.showAsDropDown(view);
    }

    //搜索查询
    private void getSearchContent() {
        // The query is read again from the edit box on every page, URI-encoded, and sent with the
        // current pageNumber.
        StringRequest stringRequest = new StringRequest(MyURL.Search("policy", "title", android.net.Uri.encode(searchEdit.getText().toString().trim()), pageNumber),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject js = new JSONObject(response);
                            // Only status "true" counts as results; pageCount is taken from each
                            // such page, and each entry is stored as a map with keys "name" (from
                            // title) and "id".
                            if ("true".equals(js.getString("status"))) {
                                pageCount = js.optInt("pageCount");
                                JSONArray array = js.getJSONArray("policys");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject j = array.getJSONObject(i);
                                    Map<String, String> m = new HashMap<String, String>();
                                    m.put("name", j.getString("title"));
                                    m.put("id", j.getString("id"));
                                    tmpList.add(m);
                                }
                                showPopupWindows(searchBtn, 1);
                            } else {
                                T.showShort(context, getString(R.string.not_search_info));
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
            }
        });
        mQueue.add(stringRequest);
    }

    //获取政策类别
    private void policyType() {
        StringRequest stringRequest = new StringRequest(MyURL.NEW_POLICY_TYPE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject js = new JSONObject(response);
                            JSONArray array = js.getJSONArray("policy_types");
                            // The array is rebuilt from each response and sized to the number of
                            // categories.
                            policyId = new int[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject j = array.getJSONObject(i);
                                policyId[i] = j.getInt("id");
                            }
                            // Success hides the load-failure view; the grid adapter is built from
                            // the context alone, so the ids are kept only here for onItemClick.
                            failureLayout.setVisibility(View.GONE);
                            if (adapter == null) {
                                adapter = new NewPolicyGridAdapter(context);
                                gridview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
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
                // failureLayout is null after onDestroy, so the check keeps a late error from
                // touching it.
                if (failureLayout != null) {
                    failureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped position as "flag" together with the full id array rather than a
        // single id.
        startActivity(new Intent(this, PolicyClassifyActivity.class).putExtra("flag", position).putExtra("id", policyId));
    }
}
