/*
 * Shows a server page for an announcement, a course or a finished application in a WebView. The
 * URL comes from the intent's "title", "flag" and "id" extras. initView runs once from onCreate
 * and can load twice: a matching title loads the announcement page, then the flag switch may
 * replace it. loadAfreshClick repeats the flag choice to reload. For the course-details title a
 * delete button appears: deleteClick confirms, deleteCourse posts on a worker thread, and the
 * handler closes the screen or shows the failure.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.db.DBHelp;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AnnouncementDetailsActivity extends BaseActivity {

	private Context context;
	private WebView webView;
	private ImageView deleteBtn;
	/**
	 * Runs on the main thread; 819 and 1092 come from deleteCourse's background thread, so finish()
	 * and toasts happen on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 819) {
				finish();
				T.showShort(AnnouncementDetailsActivity.this, getString(R.string.delete_successful));
			} else if (msg.what == 1092) {
				T.showShort(AnnouncementDetailsActivity.this, getString(R.string.delete_failure));
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_details);
		initView();
	}

	/**
	 * Rebuilds the URL from "flag" when the user asks to reload. Only 101, 103 and 104 keep their
	 * own pages here. Every other flag, including 102, 108 and the finance cases, reloads the
	 * announcement page by "id".
	 */
	public void loadAfreshClick(View v) {
		switch (getIntent().getIntExtra("flag", -1)) {
		case 101: // 普通课程
			loadWebView(MyURL.COMMON_LESSON_SUCCESS + getIntent().getIntExtra("id", 0));
			break;
		case 103:
			loadWebView(MyURL.BLACK_HORSE);
			break;
		case 104: // 黑马体育
			loadWebView(MyURL.BLACK_HORSE_SPORTS);
			break;
		default:
			// Reads "id" as a String; flag 101 takes it as a String or an int, as its callers
			// give it.
			loadWebView(MyURL.ANNOUNCEMENT_DETAILS + getIntent().getStringExtra("id"));
			break;
		}
	}

	/**
	 * Goes through the network check. With no connection the WebView is hidden and nothing loads,
	 * so loadAfreshClick can try again later.
	 */
	private void loadWebView(String url) {
		if (isNetAvailable()) {
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		context = this;
		deleteBtn = (ImageView) findViewById(R.id.course_dele);
		webView = (WebView) findViewById(R.id.announcement_details_webview);
		// JavaScript is enabled before any of the loads below, so the server pages can run their
		// scripts.
		webView.getSettings().setJavaScriptEnabled(true);

		TextView title = (TextView) findViewById(R.id.announcement_details_title_text);
		// Titles are compared with localized string resources, so callers must pass that exact
		// resource text. Any other title only sets the header.
		if (getIntent() != null && getIntent().getStringExtra("title") != null) {
			title.setText(getIntent().getStringExtra("title"));
			if (getIntent().getStringExtra("title").equals(getString(R.string.announcement_details))) {
				loadWebView(MyURL.ANNOUNCEMENT_DETAILS + getIntent().getStringExtra("id"));
				DBHelp.addAnnouncementRecord(MyApplication.createDB.getWritableDatabase(), getIntent().getStringExtra("id")); // 记为已读
			} else if (getIntent().getStringExtra("title").equals(getString(R.string.my_course_details))) {
				// Only this title shows the delete control, which is the way to reach deleteClick.
				deleteBtn.setVisibility(View.VISIBLE);
			}
		}
		// Flag -1 means the extra is absent and matches no case, so only the title branch above
		// may have loaded a page. Cases 101, 103 and 104 pass through loadWebView's network check.
		// The rest call loadUrl directly, without that check.
		switch (getIntent().getIntExtra("flag", -1)) {
		case 101: // 普通课程
			// get("id") accepts any boxed type. An Integer 57 from ApplyCourseActivity and a
			// String "57" both give the URL suffix "57".
			loadWebView(MyURL.COMMON_LESSON_SUCCESS + getIntent().getExtras().get("id"));
			break;
		case 102: // 普通工位(传统)
			webView.loadUrl(MyURL.COMMON_WORK_PLACE_REG_SUCCESS + getIntent().getIntExtra("id", 0));
			break;
		case 103:
			loadWebView(MyURL.BLACK_HORSE);
			break;
		case 104: // 黑马体育
			loadWebView(MyURL.BLACK_HORSE_SPORTS);
			break;
		case 108: // 普通工位(阿里)
			webView.loadUrl(MyURL.COMMON_ALIWORK_PLACE_REG_SUCCESS + getIntent().getIntExtra("id", 0));
			break;
		case 112:
			webView.loadUrl(MyURL.COMMON_ALI_SUCCESS + getIntent().getIntExtra("id", 0));
			break;
		case 122: // 协会科技服务
			webView.loadUrl(MyURL.ASSOC_TECH_SUCCESS + getIntent().getIntExtra("id", 0));
			break;
		case 124: // 黑马客户服务
			webView.loadUrl(MyURL.COMMON_BH_CUSTOMER_SUCCESS + getIntent().getIntExtra("id", 0));
			break;
		case 204: // 专业服务
			webView.loadUrl(MyURL.PROFESSIONAL_SUCCESS + getIntent().getIntExtra("id", 0));
			break;
		case 301:
			webView.loadUrl(MyURL.FINANCE_SUCCESS);
			break;
		case 302: // 金融服务
			// Picks one of three loan pages by exact title. A title that matches none loads
			// nothing.
			if (getIntent().getStringExtra("titleStr").equals("申请小额贷款")) { // 小额贷款
				webView.loadUrl(MyURL.LOANS_SUCCESS);
			} else if (getIntent().getStringExtra("titleStr").equals("申请科技履约贷")) { // 科技履约贷
				webView.loadUrl(MyURL.TECH_LOANS_SUCCESS);
			} else if (getIntent().getStringExtra("titleStr").equals("申请特色信贷")) { // 特色信贷
				webView.loadUrl(MyURL.SPECIL_LOANS_SUCCESS + getIntent().getStringExtra("id"));
			}

			break;
		case 2051:
			webView.loadUrl(MyURL.DEVICE_SUCCESS + getIntent().getStringExtra("id"));
			break;
		}
	}

	public void deleteClick(View v) {
		// The last argument labels the dialog's other button; the negative button set next carries
		// the delete action.
		CustomDialog.Builder builder = DialogUtils.showDeleteDialog(context, getString(R.string.delete_course),
				getString(R.string.delete_not_cancel), "取消");
		builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteCourse();
				dialog.dismiss();
			}
		}).create().show();
	}

	public void announcementDetailsClick(View v) {
		finish();
	}

	/**
	 * Posts the session and the "id" extra, sent as "str", to the enterprise or personal delete
	 * endpoint, chosen by the stored user nature. A JSON "status" of true sends 819 and anything
	 * else sends 1092. An exception is only printed, so no toast appears.
	 */
	private void deleteCourse() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
				nvps.add(new BasicNameValuePair("str", getIntent().getStringExtra("id")));
				try {
					String content;
					if (Help.enterprise.equals(SPFUtils.getUserNature())) {
						content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_JOIN_LESSON_DELETE, nvps);
					} else {
						content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_JOIN_LESSON_DELETE, nvps);
					}
					JSONObject js = new JSONObject(content);
					if (js.optBoolean("status")) {
						handler.sendEmptyMessage(819);
					} else {
						handler.sendEmptyMessage(1092);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops view references and swaps in an empty layout so the destroyed activity holds less
		// memory. System.gc only requests a collection.
		context = null;
		webView = null;
		deleteBtn = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

}
