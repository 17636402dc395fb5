/*
 * Shows a workspace page and an apply button whose label carries a remaining-slot count fetched
 * over HTTP with Volley. One request to the count URL drives the screen: success hides the failure
 * overlay, loads the page and updates the label, while failure shows the overlay. The overlay's
 * reload button sends the same request again. Applying opens the station screen for logged-in
 * users and login otherwise.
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

public class ALiStationFragment extends Fragment {
	private Context context;
	private View contentView;
	private WebView webView;
	private Button applyBtn;
	private LinearLayout loadFailure;
	private ImageButton reLoadBtn;
	private RequestQueue mQueue;
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_ali_station, null);
		initView();
		return contentView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		loadFailure = (LinearLayout) contentView.findViewById(R.id.load_failure_layout);
		webView = (WebView) contentView.findViewById(R.id.ali_station_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		applyBtn=(Button)contentView.findViewById(R.id.ali_station_apply_btn);
		reLoadBtn = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);
		// 获得请求队列
		if (mQueue != null) mQueue.stop(); // the view is made again: the queue of the one before ends
		// A new queue is made on each view creation; onDestroy stops it and drops the reference.
		mQueue = Volley.newRequestQueue(context);
		getData(MyURL.COMMON_ALI_WORK_PLACE_ISBOOKCOUNT);
		reLoadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData(MyURL.COMMON_ALI_WORK_PLACE_ISBOOKCOUNT);
				
			}
		});
		applyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SPFUtils.getLoginState()){
					// Unlike ALiAcceptFragment, no user-nature check is made; any logged-in user
					// goes to StationActivity with flag 2.
					startActivity(new Intent(context,StationActivity.class).putExtra("flag", 2));
				}else{
					startActivity(new Intent(context,LoginActivity.class));
				}
			}
		});
		
	}
	private void getData(String url) {

		// A GET request for the response body as a string; Volley delivers both callbacks on the
		// main thread, so they can touch views directly.
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The whole success path sits in one catch-all, so a body that is not JSON
						// still leaves the page loading but keeps the previous button label.
						try {
							loadFailure.setVisibility(View.GONE);
							webView.loadUrl(MyURL.COMMON_WORK_PLACE_INFO_DETAIL+"2");
							JSONObject json=new JSONObject(response);
							// optInt gives 0 when "count" is missing or not a number, so the label
							// then shows 0.
							applyBtn.setText("申请工位(剩余工位"+json.optInt("count")+")");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d("TAG", response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						// The null check skips the overlay once onDestroy has cleared the field.
						if(loadFailure!=null){
							loadFailure.setVisibility(View.VISIBLE);
						}
					}
				});

		mQueue.add(stringRequest);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context=null;
		mQueue.stop();
		mQueue=null;
		contentView=null;
		webView=null;
		applyBtn=null;
		loadFailure=null;
		reLoadBtn=null;
		System.gc();
	}
	
}
