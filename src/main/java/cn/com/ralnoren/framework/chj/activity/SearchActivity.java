/*
 * Runs a site-wide keyword search in one of seven categories. One list view switches between the
 * saved keyword history and paged search results. Worker threads read history from the local
 * database or fetch a results page over HTTP, fill a private list, and post it to the handler:
 * message 273 for history, 546 for results, each tagged with the current searchSeq. The handler
 * drops replies whose seq is stale, merges the rest into eList, and copies eList into slist, which
 * the adapter shows. isSearch records which mode is showing and decides what a row tap does.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.SearchGridAdapter;
import cn.com.ralnoren.framework.chj.adapter.SingAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.db.DBHelp;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全站搜索
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageView notResult;// 搜索不到任何结果图标
	private TextView recordText;
	private EditText searchEdit;
	private TextView searchBackBtn;
	private ListView listView;
	/**
	 * Only ever changed on the main thread; background threads fill lists of their own, which the
	 * handler adds to eList (also main-thread only) and copies in here.
	 */
	private List<Map<String, String>> slist;//搜索历史和搜索结果数据列表
	private List<Map<String, String>> clist;//类别选择列表
	private List<Map<String, String>> eList;//数据列表
	private LinearLayout clearLayout;
	private SearchGridAdapter sAdapter;
	private Button searchClassBtn;
	private Context context;
	/**
	 * These four arrays are parallel: index i of nameStr, nameId, arrKey and titKey describe one
	 * category, so a popup position picks all four. For example, position 5 gives label 政策, TAG
	 * policy, JSON array policys and title field title.
	 */
	private String[] nameStr = {"机构", "活动", "专家", "设备", "服务", "政策", "公告"};//列表显示名称
	private String[] nameId = {"agency", "stretch", "professional", "device", "agency_give", "policy", ""};//搜索ID
	private String[] arrKey = {"agencys", "prepStretchs", "professionals", "devices", "agencyGives", "policys", "newses"};//搜索结果数组名称
	private String[] titKey = {"name", "name", "name", "name", "name", "title", "title"};//搜索结果标题名称
	/**
	 * The empty TAG matches the last entry of nameId, so searches start in the 公告 category, which
	 * agrees with the ArrayKey newses and titleKey title defaults below.
	 */
	private String TAG = "";//当前搜索类别
	private String searchProperty = "title";
	private int pageNumber = 1;//页码
	/**
	 * Replaced by arg2 of every current 546 message; the next page loads only while pageCount >
	 * pageNumber.
	 */
	private int pageCount = 1;//最大页码
	private String ArrayKey = "newses";
	private String titleKey = "title";
	/**
	 * true: rows are history keywords, and a tap searches that keyword. false: rows are results,
	 * and a tap opens a detail screen.
	 */
	private boolean isSearch = true;//判断是展示的搜索内容还是搜索结果
	private int searchSeq;//新的搜索或回到历史时加一，旧线程的结果随之作废（只在主线程改）
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        initView();
        getSearchHistoryData();
    }
	
	private void initView(){
		searchEdit = (EditText) findViewById(R.id.search_edittext);
		listView = (ListView) findViewById(R.id.search_recently_listview);
		recordText = (TextView) findViewById(R.id.search_record_text);
		notResult = (ImageView) findViewById(R.id.search_not_result);
		searchClassBtn = (Button) findViewById(R.id.search_classify_btn);
		searchBackBtn = (TextView) findViewById(R.id.search_back_btn);
		// Inflated once; it holds the clear-history button and is added to or removed from the
		// list as history rows appear or vanish.
		clearLayout = (LinearLayout) View.inflate(context, R.layout.search_listview_footer, null);
		ImageButton imgBtn = (ImageButton) clearLayout.findViewById(R.id.search_listview_footer_clear_history);
		listView.setOnItemClickListener(this);
		slist = new ArrayList<Map<String,String>>();
		clist = new ArrayList<Map<String,String>>();
		eList = new ArrayList<Map<String,String>>();
		// Builds the popup's category list with only a name key, in the same order as the parallel
		// arrays.
		for (int i=0; i<nameStr.length; i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("name", nameStr[i]);
			clist.add(m);
		}
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the stored records, empties the shown list and drops the footer, so no
				// clear row stays under an empty list.
				DBHelp.deleteRecord(MyApplication.createDB.getWritableDatabase());
				slist.clear();
				sAdapter.notifyDataSetChanged();
				if (sAdapter != null)
				listView.removeFooterView(clearLayout);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					//滑动到底自动加载下一页
					if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
						if (pageCount > pageNumber && recordText.getVisibility() == View.GONE) {
							pageNumber++;
							getSearchContent();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
					String searchKey = searchEdit.getText().toString().trim();
					// A blank or whitespace-only keyword shows a toast and returns false, so the
					// action counts as unhandled.
					if (TextUtils.isEmpty(searchKey)) {
						T.showShort(context, getString(R.string.search_not_null));
						return false;
					}
					// The keyword is stored before searching, so it appears the next time history
					// loads.
					DBHelp.addSearchRecord(MyApplication.createDB.getWritableDatabase(), searchEdit.getText().toString().trim());
					// eList is cleared before a new search so results from the last keyword are
					// not appended; the search starts again from page 1.
					eList.clear();pageNumber = 1;
					getSearchContent();
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * 按关键词搜索全站内容
	 */
	private void getSearchContent(){
		// Only page 1 bumps searchSeq; later pages reuse it and merge into the same eList. For
		// example, a search runs as seq 4 and page 2 also runs as seq 4; a new keyword makes it
		// seq 5, and a late page-2 reply with 4 is dropped.
		if (pageNumber == 1) searchSeq++; // 第1页是新的搜索
		final int seq = searchSeq;
		final List<Map<String, String>> rows = new ArrayList<Map<String,String>>(); // 线程只填自己的列表，主线程收到消息再并入eList
		final String word = searchEdit.getText().toString().trim(); // 在主线程取好，之后改关键字不影响这次请求
		// The page is copied so that later changes to pageNumber do not alter this request.
		final int page = pageNumber;
		Thread thread = new Thread(){
			public void run() {
				super.run();
				try {
					// The agency, stretch, policy and empty categories search the title field;
					// professional, device and agency_give search name.
					if ("agency".equals(TAG) || "stretch".equals(TAG) || "policy".equals(TAG) || "".equals(TAG)) {
						searchProperty = "title";
					}else {
						searchProperty = "name";
					}
					// The keyword is URL-encoded as UTF-8 before MyURL.Search puts it in the
					// request URL with the category, field and page.
					String searchUrl = MyURL.Search(TAG, searchProperty, java.net.URLEncoder.encode(word, "UTF-8"), page);
					String searchJson = HttpUtils.getStringHttpClientGet(searchUrl);
					JSONObject js = new JSONObject(searchJson);
					// A reply with status "false" posts an empty row list and keeps pageCount. On
					// page 1, eList was just cleared, so the no-result icon appears.
					if ("false".equals(js.optString("status"))) {
						handler.obtainMessage(546, seq, pageCount, rows).sendToTarget();
						return;
					}
					// optInt yields 0 when pageCount is absent; that becomes pageCount and stops
					// further paging.
					int count = js.optInt("pageCount");
					// getJSONArray throws if ArrayKey is absent; the catch then posts 546 as a
					// "false" status does.
					JSONArray array = js.getJSONArray(ArrayKey);
					System.out.println(searchJson);
					// Each element gives an id and a display name read from the category's
					// titleKey field. A missing field throws, and the catch posts the rows read so
					// far.
					for (int i=0; i<array.length(); i++) {
						JSONObject j = array.getJSONObject(i);
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", j.getString("id"));
						m.put("name", j.getString(titleKey));
						rows.add(m);
					}
					handler.obtainMessage(546, seq, count, rows).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(546, seq, pageCount, rows).sendToTarget(); // 网络失败或回复有误：新的搜索显示无结果，不再留着上一个关键字的结果
				}
			}
		};thread.start();
	}
	/**
	 * 获取最近搜索关键字历史
	 */
	private void getSearchHistoryData(){
		// Switches the screen to history mode: the back button reads search, the record header
		// shows and the keyword box is emptied.
		searchBackBtn.setText(getString(R.string.search));
		notResult.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		recordText.setVisibility(View.VISIBLE);
		searchEdit.setText("");
		// History rows are collected on a worker thread and handed over to eList with message 273.
		eList.clear();
		// Pre-incrementing makes every search page or history load still in flight stale, so its
		// reply is ignored.
		final int seq = ++searchSeq; // 还在加载的搜索页不再并入
		final List<Map<String, String>> rows = new ArrayList<Map<String,String>>();
		new Thread(){
			public void run() {
				// The keyword is read from column 1 of each row returned by selectSearchRecord.
				Cursor cursor = DBHelp.selectSearchRecord(MyApplication.createDB.getReadableDatabase());
				while(cursor.moveToNext()){
					Map<String, String> m = new HashMap<String, String>();
					m.put("name", cursor.getString(1));
					rows.add(m);
				}
				cursor.close();
				handler.obtainMessage(273, seq, 0, rows).sendToTarget();
			}
		}.start();
	}
	/**
	 * Built as a field while the activity is constructed on the main thread, so messages from the
	 * workers are handled on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273://查询到最近搜索历史记录
				if (msg.arg1 != searchSeq) break; // 之后又开始了搜索
				// eList was cleared in getSearchHistoryData, so it now holds exactly this load's
				// rows; slist is then refilled in place because the adapter holds that same list
				// object.
				eList.addAll((List<Map<String, String>>) msg.obj);
				isSearch = true;
				slist.clear();
				slist.addAll(eList);
				// The footer is added only when there are rows and it is not attached already; the
				// check below removes it again when the history is empty.
				if (slist.size() > 0 && listView.getFooterViewsCount() == 0) { // 无结果的搜索没有移走页脚
					listView.addFooterView(clearLayout);
				}
				// The adapter is created on the first delivery and bound to slist; later
				// deliveries only notify it.
				if (sAdapter == null) {
					sAdapter = new SearchGridAdapter(context, slist);
					listView.setAdapter(sAdapter);
				}else {
					sAdapter.notifyDataSetChanged();
				}
				if (slist.size() <= 0) {
					listView.removeFooterView(clearLayout);
				}
				break;
			case 546: //搜索结果
				if (msg.arg1 != searchSeq) break; // 用户已取消或换了搜索
				// Rows are appended, so page 2 follows page 1 in eList; arg2 carries the server's
				// page count, or the old value on failure.
				eList.addAll((List<Map<String, String>>) msg.obj);
				pageCount = msg.arg2;
				if (sAdapter == null) { // 历史记录还没载入就搜索了，作废的273不会再建适配器
					sAdapter = new SearchGridAdapter(context, slist);
					listView.setAdapter(sAdapter);
				}
				if (sAdapter != null) {
					slist.clear();
					slist.addAll(eList);
					recordText.setVisibility(View.GONE);
					sAdapter.notifyDataSetChanged();
					if (slist.size() > 0) {
						listView.removeFooterView(clearLayout);
					}
					searchBackBtn.setText(getString(R.string.cancel));
					isSearch = false;
				}
				// With zero rows the list is hidden and the no-result icon shown; otherwise the
				// list returns.
				if (slist.size() <= 0) {
					notResult.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					recordText.setVisibility(View.GONE);
				} else {
					notResult.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					recordText.setVisibility(View.GONE);
				}
				if (slist.size() > 0) {
					listView.removeFooterView(clearLayout);
				}
				break;
			}
		};
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer sits at position slist.size(), for example position 3 under 3 history rows,
		// so taps on it are ignored here.
		if (position >= slist.size()) return; // 页脚“清空”行不是搜索词
		if (isSearch) {
			// Fills the box with the tapped keyword and runs a page-1 search; unlike a typed
			// search, it does not store the keyword again.
			searchEdit.setText(slist.get(position).get("name"));
			eList.clear();pageNumber = 1;
			getSearchContent();
		} else {
			// Picks the detail screen from the current category; picking another category
			// while results show searches again, so the rows always belong to it.
			Intent it = null;
			if ("agency".equals(TAG)) {//机构
				it = new Intent(context, InstitutionDetailsActivity.class).putExtra("flag", 1);
			}else if ("stretch".equals(TAG)) {//活动
				it = new Intent(context, ActiveDetailsActivity.class).putExtra("flag", 1);
			}else if ("professional".equals(TAG)) {//专家
				it = new Intent(context, ExpertsDetailsActivity.class).putExtra("title", getString(R.string.experts_details));
			}else if ("device".equals(TAG)) {//设备
				it = new Intent(context, EquipmentDetailsActivity.class);
			}else if ("agency_give".equals(TAG)) {//服务
				it = new Intent(context, ProductDetailsActivity.class);
			}else if ("policy".equals(TAG)) {//政策
				it = new Intent(context, PatentSubsidizeDetailsActivity.class).putExtra("title", "政策详情");
			}else if ("".equals(TAG)) {//公告
				it = new Intent(context, AnnouncementDetailsActivity.class).putExtra("title", getString(R.string.announcement_details));
			}
			if (it != null) {
				// The result row's id is passed under "id" to whichever detail screen was chosen.
				it.putExtra("id", slist.get(position).get("id"));
				startActivity(it);
			}
		}
		
	}
	/**
	 * 搜索按钮文字右边按钮样式
	 */
	private void setScreenBtnStyle(){
		Drawable drawable = getResources().getDrawable(R.drawable.search_up_05);
		// setCompoundDrawables uses the drawable's bounds, so they are set to its size first; the
		// up arrow shows while the popup is open.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		searchClassBtn.setCompoundDrawables(null, null, drawable, null);
	}
	/**
	 * 搜索按钮文字右边按钮样式
	 */
	private void setDefaultStyle(){
		Drawable drawable = getResources().getDrawable(R.drawable.search_down_03);
		// Restores the down arrow; this runs from the popup's dismiss listener.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		searchClassBtn.setCompoundDrawables(null, null, drawable, null);
	}
	/**
	 * 显示下拉列表
	 * @param view
	 * @param clist
	 */
	@SuppressLint("InflateParams") 
	private void showPopupWindows(View view ,final List<Map<String, String>> clist){
		View v = LayoutInflater.from(this).inflate(
				R.layout.popup_window_search_list, null);
		ListView clistview = (ListView) v.findViewById(R.id.popup_windows_search_listview);
		clistview.setAdapter(new SingAdapter(this, clist, 1));
		// The popup is 80dp wide and focusable; with the background drawable set below, a tap
		// outside it dismisses it.
		final PopupWindow popupWindow = new PopupWindow(v, Tools.dip2px(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		clistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchClassBtn.setText(clist.get(position).get("name"));
				// All three category fields are set from the same position, keeping TAG, ArrayKey
				// and titleKey consistent.
				TAG = nameId[position];
				ArrayKey = arrKey[position];
				titleKey =titKey[position];
				if (!isSearch) { eList.clear(); pageNumber = 1; getSearchContent(); } // 显示结果时换类别：按新类别重搜
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves touches to the popup's normal handling.
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setDefaultStyle();
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
		popupWindow.showAsDropDown(view);
	}
	/**
	 * Handles the classify button, the clear-keyword icon and the back button, told apart by view
	 * id.
	 */
	public void searchClick(View v) {
		switch (v.getId()) {
		case R.id.search_classify_btn://分类按钮
			setScreenBtnStyle();
			showPopupWindows(v, clist);
			break;
		case R.id.search_clear_edittext://清除搜索关键字
			searchEdit.setText("");
			break;
		case R.id.search_back_btn: //取消或搜索
			// The back button is both search and cancel, decided by its text: search in history
			// mode, cancel once results have been shown.
			if (searchBackBtn.getText().toString().trim().equals(getString(R.string.search))) {//搜索
				if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) { //关键字不为空
					DBHelp.addSearchRecord(MyApplication.createDB.getWritableDatabase(), searchEdit.getText().toString().trim());
					
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					// getCurrentFocus can return null, so the keyboard is hidden only when some
					// view has focus.
					if (getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					eList.clear();pageNumber = 1;
					getSearchContent();
				}else {
					T.showShort(context, getString(R.string.search_not_null));
				}
				
			}else {//取消
				getSearchHistoryData();
			}
			break;
		default:
			break;
		}
	}@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In history mode (record header visible) back behaves as usual; in results or
			// no-result mode it returns to history and consumes the key.
			if (recordText.getVisibility() == View.VISIBLE) {
				result = super.onKeyDown(keyCode, event);
			}else {
				getSearchHistoryData();
				return true;
			}
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
