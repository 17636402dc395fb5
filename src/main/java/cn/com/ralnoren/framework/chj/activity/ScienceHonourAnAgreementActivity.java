/*
 * Shows a web page loaded from MyURL.HONOUR_AN_AGREEMENT, with a back button and an apply button.
 * With no network, the page is not loaded and a failure layout is shown instead; loadAfreshClick
 * retries. Apply sends a logged-out user to login and rejects users whose stored nature is not the
 * enterprise value. Otherwise it opens FinancialApplyForActivity with the title text as "name".
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

/** 
 * @ClassName: ScienceHonourAnAgreementActivity 
 * @Description: 科技成果入库申请页面(科技成果立项) 
 */
public class ScienceHonourAnAgreementActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private WebView science_webview;
	private ImageButton science_finish;
	private LinearLayout CallPhone,failureLayout;  
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_science_honour_an_agreement);
		
		// intview must run before loadWebView, which uses failureLayout and science_webview.
		intview();
		loadWebView();
	}
	

	private void intview() {
		context = this;
		
		failureLayout= (LinearLayout)findViewById(R.id.load_failure_layout);
		title = (TextView)findViewById(R.id.science_honour_title);
		CallPhone = (LinearLayout)findViewById(R.id.cience_call_phone);
		CallPhone.setOnClickListener(this);
		
		science_finish = (ImageButton)findViewById(R.id.science_finish);
		science_finish.setOnClickListener(this);
		
		science_webview = (WebView)findViewById(R.id.science_webview);
	}
	
	public void loadAfreshClick(View v) {
		loadWebView();
	}
	
	private void loadWebView(){
		if(isNetAvailable()){
			failureLayout.setVisibility(View.GONE);
			science_webview.loadUrl(MyURL.HONOUR_AN_AGREEMENT);
		}else{
			failureLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.science_finish:  //返回上界面
			finish();
			break;
		case R.id.cience_call_phone: //申请
			// Flow: logged out opens LoginActivity; logged in but not an enterprise shows a toast;
			// an enterprise user goes to the apply screen.
			if(SPFUtils.getLoginState()){
				if(Help.enterprise.equals(SPFUtils.getUserNature())){
					Intent tent = new Intent();
					// The text currently in the title view is what the apply screen receives as
					// "name".
					tent.putExtra("name", title.getText().toString());
					tent.setClass(context, FinancialApplyForActivity.class);
					startActivity(tent);
				} else{
					T.showShort(context, "非企业用户不可申请");
				}
			}else{
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views and context are nulled before the layout is swapped, so no code may use them after
		// destroy.
		context = null;
		science_webview = null;
		science_finish = null;
		CallPhone = null;
		failureLayout= null;
		title = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
