/*
 * Shows one of three web pages chosen by the "title" extra, with an apply button whose action
 * follows the same choice. setView picks the URL, and loadWebView either shows it or, offline,
 * shows the failure layout; the reload handler reruns setView. A logged-in enterprise user is sent
 * to the matching form for a result, and a result code of 5324 on request 5128 closes this page
 * too.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

/**
 * 科技城企业协会、科技社团、信息统计页面
 * 
 */
public class GardenEnterpriseAssociationActivity extends BaseActivity {

	/**	申请按钮*/
	private Button apply;

	/**	布局中标题*/
	private TextView title;

	/**	请求队列*/
	private RequestQueue mQueue;

	/**	详细内容*/
	private WebView webView;

	/**	上下文*/
	private Context context;
	
	/**	显示加载失败的布局*/
	private LinearLayout failureLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_garden_enterprise_association);
		initView();
		setView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		context = this;
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		webView = (WebView) findViewById(R.id.garden_enterprise_association_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		apply = (Button) findViewById(R.id.garden_enterprise_association_apply);
		title = (TextView) findViewById(R.id.garden_enterprise_association_title_text);
		// The title extra labels the page and also selects its content in setView and the click
		// handler, where it is read again at each decision.
		title.setText(getIntent().getStringExtra("title"));
	}

	/**
	 * 设置页面的显示
	 */
	private void setView() {
		// A missing "title" extra makes getStringExtra return null and this comparison throw; the
		// statistics page also relabels the apply button.
		if (getIntent().getStringExtra("title").equals(getString(R.string.information_statistics))) {
			apply.setText(getString(R.string.entering_enterprise_info));
			loadWebView(MyURL.STATISTICE_CONTENT);
		} else if(getIntent().getStringExtra("title").equals(getString(R.string.shanghai_science_service))) {
			loadWebView(MyURL.COMMON_ASSOC_TECH);
		} else {
			// Any title other than the two named strings falls through to the science association
			// page.
			loadWebView(MyURL.SCIENCE_ASSOCIATION);
		}
	}

	/**
	 * 重新加载的按钮事件
	 */
	public void loadAfreshClick(View view) {
		setView();
	}

	/**
	 * webview加载url
	 */
	private void loadWebView(String url) {
		// Offline, no request is made and the failure layout stays visible until a reload finds a
		// network.
		if(isNetAvailable()) {
			failureLayout.setVisibility(View.GONE);
			webView.loadUrl(url);
		} else {
			failureLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 结点自定义的事件响应
	 * 
	 * @param view
	 */
	public void gardenEnterpriseAssociationClick(View view) {
		switch (view.getId()) {
		case R.id.garden_enterprise_association_back_btn:
			this.finish();
			break;
		case R.id.garden_enterprise_association_apply:
			// A logged-out user goes to LoginActivity whichever page is shown.
			if(SPFUtils.getLoginState()) {
				if (getIntent().getStringExtra("title").equals(getString(R.string.information_statistics))) {
					// 进入企业信息
					if (Help.enterprise.equals(SPFUtils.getUserNature())) {
						// Every branch uses request code 5128, which onActivityResult checks; a
						// non-enterprise user only gets a short message.
						startActivityForResult(new Intent(context, IntoEnterpriseInfoActivity.class), 5128);
					} else {
						T.showShort(context, getString(R.string.enterprise_user_entering));
					}
				} else if(getIntent().getStringExtra("title").equals(getString(R.string.shanghai_science_service))) {
					// 申请加入科技社团
					if (Help.enterprise.equals(SPFUtils.getUserNature())) {
						// Both joining forms open ConsultingActivity and differ only in the flag
						// and title extras: 3 here, 1 for the association.
						startActivityForResult(new Intent(context, ConsultingActivity.class)
								.putExtra("flag", 3).putExtra("title", "申请加入"), 5128);
					} else {
						T.showShort(context, getString(R.string.enterprise_user_apply));
					}
				} else {
					// 申请加入科技城企业协会
					if (Help.enterprise.equals(SPFUtils.getUserNature())) {
						startActivityForResult(new Intent(context, ConsultingActivity.class)
								.putExtra("flag", 1).putExtra("title", "申请加入科技城企业协会"), 5128);
					} else {
						T.showShort(context, getString(R.string.enterprise_user_apply));
					}
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	// 获取剩余工位数并显示在申请按钮上
	private void getData(String url) {
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							apply.setText("申请工位(剩余工位"+ json.optInt("count") + ")");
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

	/**
	 * 返回界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the 5324 result from a form started with 5128 closes this page; a back press from
		// the form returns a cancelled result and leaves this page open.
		if(requestCode == 5128
				&& resultCode == 5324) {
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		mQueue = null;
		apply = null;
		webView = null;
		failureLayout = null;
		title = null;
		// Clearing the fields and swapping in activity_null detaches the old views, WebView
		// included.
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
