/*
 * Shows the detail page of an institution, or of a platform when the intent's flag is 2,
 * identified by the intent's id. loadData checks the network and starts a worker thread. That
 * thread fetches the details and then the first page of ratings, and posts the results to the
 * handler as messages 819, 273 and 546. On the UI thread those messages fill the header, a list of
 * at most three services and a list of at most three evaluations. Screens opened from
 * institutionDetailsClick are started for result, and a return with result code 6548 clears the
 * lists and fetches everything again.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.EvaluationDetailsAdapter;
import cn.com.ralnoren.framework.chj.adapter.ServiceAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.constant.Service;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstitutionDetailsActivity extends BaseActivity implements
		OnItemClickListener {
	private RatingBar ratingBar;
	private ImageView showImage;
	private TextView titleText, evaluateText, serviceText, moreText;
	private WebView detailWebView;
	private ListView eListView;
	private EvaluationDetailsAdapter edAdapter;
	private List<Map<String, String>> eList;
	private ListView sListView;
	private ServiceAdapter sdAdapter;
	/**
	 * Rows shown in the service list, at most three per load.
	 */
	private List<Map<String, String>> sList;
	/**
	 * Every service from the details response, not only the three that are shown. The worker
	 * thread fills it, and it is passed whole to ServiceListActivity.
	 */
	private List<Service> serviceList;
	private Context context;
	private View divLineLayout;
	private LinearLayout divThickLayout, loadFailure;

	private ImageView evaluateNullImage;
	private String iId;
	/**
	 * Written by the worker thread when the ratings page has more than three entries. It is set
	 * before message 546 is posted, so the handler can read it to show the see-all link.
	 */
	protected boolean isMore;

	// 819: 机构详情, 273: 服务列表, 546: 评价列表
	private Handler handler = new Handler() {
		// Runs on the UI thread that created the handler, so every view and adapter update from
		// the worker thread goes through here.
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			// onDestroy has dropped the views and lists (and handler): a message queued before it has
			// nothing left to show
			if (handler == null) {
				return;
			}
			switch (msg.what) {
			case 819:
				Bundle b = msg.getData();
				ImageLoader.getInstance().displayImage(
						MyURL.HEAD_URL + b.getString("agency_path"), showImage);
				// A JSON null comes back from optString as the text "null", so that text is
				// filtered out instead of being displayed.
				if (!"null".equals(b.getString("name"))) {
					titleText.setText(b.getString("name"));
				}
				if (b.getString("content") != null
						&& !"null".equals(b.getString("content"))) {
					detailWebView.loadDataWithBaseURL(null,
							b.getString("content"), "text/html", "UTF-8", null);
					detailWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				}
				if (!"null".equals(b.getInt("stars"))) {
					ratingBar.setRating(b.getInt("stars"));
				}
				if (!TextUtils.isEmpty(b.getString("countRated"))
						&& !"null".equals(b.getString("countRated"))) {
					moreText.setText("查看全部" + b.getString("countRated") + "条评价");
					evaluateText.setText("机构评价(" + b.getString("countRated")
							+ ")");
				}
				break;
			case 273:
				// the rows the loader read, added here on the UI thread that the list's adapter runs on
				sList.addAll((List<Map<String, String>>) msg.obj);
				divLineLayout.setVisibility(View.VISIBLE);
				divThickLayout.setVisibility(View.VISIBLE);
				serviceText.setVisibility(View.VISIBLE);
				sListView.setVisibility(View.VISIBLE);
				// The adapter is created on the first service message and reused afterwards, since
				// it wraps the same sList that later messages append to. The list height is
				// recomputed after every change.
				if (sdAdapter == null) {
					sdAdapter = new ServiceAdapter(context, sList);
					sListView.setAdapter(sdAdapter);
				} else {
					sdAdapter.notifyDataSetChanged();
				}
				Tools.setListViewHeightBasedOnChildren(sListView,
						MeasureSpec.EXACTLY, true);
				break;
			case 546:
				eList.addAll((List<Map<String, String>>) msg.obj);
				// With no evaluations nothing changes here. The empty-state image stays visible,
				// and the header gets neither its arrow drawable nor clickability.
				if (eList.size() > 0) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.science_patent_apply_details_03);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					evaluateText.setCompoundDrawables(null, null, drawable,
							null);
					evaluateText.setClickable(true);
					evaluateNullImage.setVisibility(View.GONE);
					if (isMore) {
						moreText.setVisibility(View.VISIBLE);
					}
					eListView.setVisibility(View.VISIBLE);
					if (edAdapter == null) {
						edAdapter = new EvaluationDetailsAdapter(context, eList,
								getIntent().getStringExtra("id"));
						eListView.setAdapter(edAdapter);
					} else {
						edAdapter.notifyDataSetChanged();
					}
					Tools.setListViewHeightBasedOnChildren(eListView,
							MeasureSpec.EXACTLY, false);
				}
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_institution_details);
		initView();
		loadData();
	}

	/**
	 * Without a network only the failure layout is shown and no thread starts. loadAfreshClick
	 * calls this method again to retry.
	 */
	private void loadData() {
		if (isNetAvailable()) {
			loadFailure.setVisibility(View.GONE);
			getEvaluateInfo();
		} else {
			loadFailure.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With handler set to null, the worker's null checks skip any later posts, and a message
		// already queued returns early in handleMessage.
		handler = null;
		context = null;
		ratingBar = null;
		eListView = null;
		edAdapter = null;
		eList = null;
		sListView = null;
		sdAdapter = null;
		sList = null;
		divLineLayout = null;
		divThickLayout = null;
		serviceText = null;
		loadFailure = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	private void initView() {
		loadFailure = (LinearLayout) findViewById(R.id.load_failure_layout);
		divThickLayout = (LinearLayout) findViewById(R.id.div_thich_layout);
		divLineLayout = findViewById(R.id.div_line_view);
		serviceText = (TextView) findViewById(R.id.institution_details_service_text);
		eListView = (ListView) findViewById(R.id.institution_details_evaluate_listview);
		sListView = (ListView) findViewById(R.id.institution_details_service_listview);
		ratingBar = (RatingBar) findViewById(R.id.institution_details_ratingbar);
		evaluateNullImage = (ImageView) findViewById(R.id.institution_details_evaluation_none);
		moreText = (TextView) findViewById(R.id.institution_details_all_evaluation_layout);
		evaluateText = (TextView) findViewById(R.id.institution_details_evaluation_layout);
		titleText = (TextView) findViewById(R.id.institution_details_title);
		detailWebView = (WebView) findViewById(R.id.institution_details_content);
		showImage = (ImageView) findViewById(R.id.institution_details_image);
		context = InstitutionDetailsActivity.this;
		sList = new ArrayList<>();
		eList = new ArrayList<>();
		sListView.setOnItemClickListener(this);
		sListView.setFocusable(false);
		eListView.setFocusable(false);
		// This id is used in every URL and in the extras passed to the screens opened from this
		// activity.
		iId = getIntent().getStringExtra("id");
		serviceList = new ArrayList<>();
	}

	public void loadAfreshClick(View v) {
		loadData();
	}

	private void getEvaluateInfo() {
		// All network work runs on this thread. Any exception, such as a failed request or
		// unparseable JSON, is printed and ends the run, so no message after that point is posted.
		Thread thread = new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				super.run();
				try {
					String detailsContent;
					// Flag 2 selects the platform endpoints and the keys dis_icon and rated_count.
					// Any other value, including the -1 default, selects the institution endpoints
					// and the keys agency_path and countRated.
					if (getIntent().getIntExtra("flag", -1) == 2) {
						detailsContent = HttpUtils
								.getStringHttpClientGet(MyURL.PLANTFORM_DETAILS
										+ iId);
					} else {
						detailsContent = HttpUtils
								.getStringHttpClientGet(MyURL.INSTITUTIONS_DETAILS
										+ iId);
					}

					JSONObject jsd = new JSONObject(detailsContent);
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("content", jsd.optString("content"));
					if (getIntent().getIntExtra("flag", -1) == 2) {
						b.putString("agency_path", jsd.optString("dis_icon"));
						b.putString("countRated",
								jsd.optString("rated_count"));
					} else {
						b.putString("agency_path",
								jsd.optString("agency_path"));
						b.putString("countRated",
								jsd.optString("countRated"));
					}
					b.putInt("stars", jsd.optInt("stars"));
					b.putString("name", jsd.optString("name"));
					msg.setData(b);
					msg.what = 819;
					if (handler != null) {
						handler.sendMessage(msg);
					}
					JSONArray serviceArray = jsd.optJSONArray("agency_gives");
					if (serviceArray != null && serviceArray.length() > 0) {
						List<Map<String, String>> sRows = new ArrayList<>();
						// Every entry becomes a Service in serviceList, but only indices 0 to 2
						// become display rows. With five services, that gives five Service objects
						// and three rows.
						for (int i = 0; i < serviceArray.length(); i++) {
							JSONObject js = serviceArray.optJSONObject(i);
							// 详情页只显示前三条服务
							if (i < 3) {
								Map<String, String> m = new HashMap<>();
								m.put("name", js.optString("name"));
								m.put("memo", js.optString("memo"));
								m.put("price", js.optString("title"));
								m.put("id", js.optString("id"));
								sRows.add(m);
							}
							Service s = new Service();
							s.setName(js.optString("name"));
							s.setContent(js.optString("memo"));
							s.setPrice(js.optString("title"));
							s.setId(js.optString("id"));
							serviceList.add(s);
						}
						// Message 273 is posted only when agency_gives has at least one entry.
						// Otherwise the service section is left as it was.
						if (handler != null) {
							handler.obtainMessage(273, sRows).sendToTarget();
						}
					}
					JSONArray array;
					if (getIntent().getIntExtra("flag", -1) == 2) {
						String content = HttpUtils
								.getStringHttpClientGet(MyURL
										.PLANTFORM_RATED_LIST(iId, 1));
						JSONObject js = new JSONObject(content);
						array = js.optJSONArray("rated_plantforms");
					} else {
						String content = HttpUtils
								.getStringHttpClientGet(MyURL
										.ENTERPRISE_RATED_LIST(iId, 1));
						JSONObject js = new JSONObject(content);
						array = js.optJSONArray("rateds");
					}
					if (array != null) {
						List<Map<String, String>> eRows = new ArrayList<>();
						// The loop stops at the fourth entry. For five ratings, indices 0 to 2
						// become rows and isMore is set at index 3.
						for (int i = 0; i < array.length(); i++) {
							// 超过三条评价时显示"查看全部"
							if (i >= 3) {
								isMore = true;
								break;
							}
							JSONObject j = array.getJSONObject(i);
							Map<String, String> m = new HashMap<>();
							m.put("content", j.optString("content"));
							m.put("id", j.optString("id"));
							m.put("enterprise_id", j.optString("enterprise_id"));
							m.put("rated_date", j.optString("rated_date"));
							m.put("head_img", j.optString("head_img"));
							m.put("name", j.optString("name"));
							m.put("score", j.optString("score"));
							JSONArray cArray = j.optJSONArray("children");
							if (cArray != null) {
								// Each child's content overwrites addcontent, so only the last
								// child's text is kept.
								for (int k = 0; k < cArray.length(); k++) {
									JSONObject s = cArray.getJSONObject(k);
									m.put("addcontent", s.optString("content"));
								}
							}
							eRows.add(m);
						}
						if (handler != null) {
							handler.obtainMessage(546, eRows).sendToTarget();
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
	 * Every branch that builds an Intent ends up starting it with request code 5489. Branches that
	 * only show a toast or finish leave it null. Evaluating and applying need a logged-in
	 * enterprise user, and a user who is not logged in is sent to LoginActivity.
	 */
	public void institutionDetailsClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.institution_details_back_btn:
			finish();
			break;
		case R.id.institution_details_service_text:
			it = new Intent(context, ServiceListActivity.class).putExtra(
					"serviceList", (Serializable) serviceList);
			break;
		case R.id.institution_details_evaluation_layout:
			it = new Intent(context, InstitutionalEvaluationActivtiy.class)
					.putExtra("id", iId).putExtra("flag",
					getIntent().getIntExtra("flag", -1));
			break;
		case R.id.institution_details_all_evaluation_layout:
			it = new Intent(context, InstitutionalEvaluationActivtiy.class)
					.putExtra("id", iId).putExtra("flag",
					getIntent().getIntExtra("flag", -1));
			break;
		case R.id.institution_details_need_evaluation:
			if (SPFUtils.getLoginState()) {
				if (Help.enterprise.equals(SPFUtils.getUserNature())) {
					it = new Intent(context, EvaluateActivity.class);
					it.putExtra("id", iId).putExtra("flag",
							getIntent().getIntExtra("flag", -1));
				} else {
					T.showShort(context, getString(R.string.enterprise_user_evaluation));
				}
			} else {
				it = new Intent(context, LoginActivity.class);
			}
			break;
		case R.id.institution_details_apply_hosting:
			if (SPFUtils.getLoginState()) {
				if (Help.enterprise.equals(SPFUtils.getUserNature())) {
					it = new Intent(context, ApplyIntellPropertyActivity.class);
					it.putExtra("id", iId);
					it.putExtra("flag", getIntent().getIntExtra("flag", -1));
					it.putExtra("title", getString(R.string.apply_intell_property_trust));
				} else {
					T.showShort(context, getString(R.string.enterprise_user_apply));
				}
			} else {
				it = new Intent(context, LoginActivity.class);
			}
			break;

		default:
			break;
		}
		if (it != null) {
			startActivityForResult(it, 5489);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评价提交后重新加载
		if (requestCode == 5489 && resultCode == 6548) {
			// The lists are cleared and the adapters notified before the refetch. The new messages
			// then append to empty lists instead of after the old rows.
			eList.clear();
			sList.clear();
			serviceList.clear();
			if (edAdapter != null) {
				edAdapter.notifyDataSetChanged();
			}
			if (sdAdapter != null) {
				sdAdapter.notifyDataSetChanged();
			}
			getEvaluateInfo();
		}
	}

	/**
	 * position indexes sList, which holds at most three shown services, and that row's id is
	 * passed to ProductDetailsActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startActivity(new Intent(context, ProductDetailsActivity.class).putExtra(
				"id", sList.get(position).get("id")));
	}

}
