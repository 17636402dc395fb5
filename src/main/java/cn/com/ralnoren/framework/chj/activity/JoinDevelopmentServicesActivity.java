/*
 * Resolves a research record id from the RESEARCH endpoint and shows its details page in a
 * WebView, with two buttons leading elsewhere. getData runs from onCreate and again from the retry
 * handler. A successful response hides the failure layout and loads RESEARCH_DETAILS with the id
 * appended, while an error shows the failure layout. The platform button opens an external link
 * after confirmation, and the lease button opens the instruments lease screen.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class JoinDevelopmentServicesActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private Button serviceBtn,leasingBtn;
	private ImageButton backBtn;
	private WebView wv;
	private RequestQueue mQueue;
	private LinearLayout failureLoad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_development_services);
		initView();
		getData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		mContext = this;
		wv = (WebView) findViewById(R.id.join_development_services_webview);
		serviceBtn = (Button) findViewById(R.id.join_development_services_platform);
		leasingBtn = (Button) findViewById(R.id.join_development_services_lease_platform);
		backBtn = (ImageButton) findViewById(R.id.join_development_services_back);
		failureLoad = (LinearLayout) findViewById(R.id.load_failure_layout);
		backBtn.setOnClickListener(this);
		wv.getSettings().setJavaScriptEnabled(true);
		serviceBtn.setOnClickListener(this);
		leasingBtn.setOnClickListener(this);
		mQueue = Volley.newRequestQueue(mContext); 
	}
	
	/**
	 * Retry handler in the layout onClick form; it only reissues the id request.
	 */
	public void loadAfreshClick(View view){
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
		serviceBtn = null;
		leasingBtn = null;
		backBtn = null;
		wv = null;
		// Stopping the queue halts Volley dispatch for this screen before the reference is
		// dropped.
		mQueue.stop();
		mQueue = null;
		failureLoad = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}

	private void getData() {
		StringRequest stringRequest = new StringRequest(MyURL.RESEARCH,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					failureLoad.setVisibility(View.GONE);
					// optInt yields 0 when "id" is missing or not numeric, so the details URL then
					// ends in 0. The WebView's own visibility is not changed here.
					wv.loadUrl(MyURL.RESEARCH_DETAILS+json.optInt("id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("TAG", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.e("TAG", arg0.getMessage(), arg0);
				// onDestroy nulls failureLoad, so an error that arrives after the screen closed is
				// ignored.
				if(failureLoad == null)
					return;
				failureLoad.setVisibility(View.VISIBLE);
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.join_development_services_back:
				finish();
				break;
			case R.id.join_development_services_platform:
				// The external URL opens only from the positive button; the negative button has no
				// listener and just dismisses the dialog.
				new AlertDialog.Builder(this).setTitle("请选择").setMessage("是否打开外部浏览器？").setNegativeButton("取消", null).setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(MyURL.SGST));
						startActivity(intent);
					}	 
				}).show();
				break;
			case R.id.join_development_services_lease_platform:
				// The lease screen receives its title from a string resource along with flag 1.
				startActivity(new Intent(this,InstrumentsLeasePlatformActivity.class).putExtra("title",getString(R.string.join_garden_science_lease_platform)).putExtra("flag",1));
				break;
			default:
				break;
		}
	}
	
}
