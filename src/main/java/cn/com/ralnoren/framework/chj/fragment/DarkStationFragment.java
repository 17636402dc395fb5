/*
 * Shows a station screen. On creating its view it requests a count from the server. On success it
 * loads a detail page into a WebView and writes the count into the apply button's label; on
 * failure it shows a failure layout whose reload button repeats the request. The apply button
 * opens StationActivity with flag 1 when SPFUtils reports a logged-in state, and LoginActivity
 * otherwise. The Activity from onAttach is the context for the Volley queue and the intents, and
 * onDestroy stops the queue and clears every view field.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.LoginActivity;
import cn.com.ralnoren.framework.chj.activity.StationActivity;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class DarkStationFragment extends Fragment{
	
	/**
	 * Set in onAttach and read by initView for the request queue and the intents; onDestroy clears
	 * it.
	 */
	private Context context;
	private RequestQueue mQueue;
	
	private View contentView;
	private WebView webView;
	private Button applyBtn;
	
	private LinearLayout loadFailure;
	//重新加载按钮
	private ImageButton reLoadBtn;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent, and assigned before initView, which reads every child view
		// from it.
		contentView = inflater.inflate(R.layout.fragment_dark_station, null);
		initView();
		return contentView;
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		loadFailure = (LinearLayout) contentView.findViewById(R.id.load_failure_layout);
		webView = (WebView) contentView.findViewById(R.id.dark_station_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		applyBtn = (Button) contentView.findViewById(R.id.dark_station_apply_btn);
		reLoadBtn = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		mQueue = Volley.newRequestQueue(context);
		getData(MyURL.COMMON_WORK_PLACE_ISBOOKCOUNT);
		
		reLoadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData(MyURL.COMMON_WORK_PLACE_ISBOOKCOUNT);
			}
		});
		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SPFUtils.getLoginState()){
					startActivity(new Intent(context, StationActivity.class).putExtra("flag", 1));
				}else{
					startActivity(new Intent(context, LoginActivity.class));
				}
				
				
			}
		});
	}
	
	
	/**
	 * 获取数据
	 */
	private void getData(String url) {
		StringRequest stringRequest = new StringRequest(url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	try {
		            		// The page is loaded before the body is parsed, so a response that is
		            		// not JSON still hides the failure layout and shows the page; only the
		            		// label update is skipped.
		            		loadFailure.setVisibility(View.GONE);
		            		webView.loadUrl(MyURL.COMMON_WORK_PLACE_INFO_DETAIL + "1");
		            		JSONObject json = new JSONObject(response);
		            		// optInt yields 0 when count is absent, so a body of {} shows 0
		            		// remaining stations on the button.
		            		applyBtn.setText("申请工位(剩余工位" + json.optInt("count") + ")");
		            	} catch (Exception e) {
		            		e.printStackTrace();
		            	}
		                Log.d("TAG", response);
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                Log.e("TAG", error.getMessage(), error);
		                // onDestroy sets loadFailure to null, so an error delivered after it is
		                // only logged.
		                if(loadFailure != null) {
		                	loadFailure.setVisibility(View.VISIBLE);
		                }
		            }
		        });
		mQueue.add(stringRequest);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
		mQueue.stop();
		mQueue = null;
		contentView = null;
		webView = null;
		applyBtn = null;
		loadFailure = null;
		reLoadBtn = null;
		System.gc();
	}
}
