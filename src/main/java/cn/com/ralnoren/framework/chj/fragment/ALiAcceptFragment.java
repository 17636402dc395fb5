/*
 * Shows a web page in a WebView with an apply button; when no network is active, a failure overlay
 * appears instead, and its reload button retries. The activity from onAttach serves as context for
 * the connectivity check and for launching screens. Applying needs a logged-in user whose stored
 * user nature equals Help.enterprise; other logged-in users get a toast, and users not logged in
 * are sent to login.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.ConsultingActivity;
import cn.com.ralnoren.framework.chj.activity.LoginActivity;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

public class ALiAcceptFragment extends Fragment {
	private Context context;
	private View contentView;
	private WebView webView;
	private Button applyBtn;
	private LinearLayout loadFailure;
	private ImageButton reLoadBtn;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_ali_accept, null);
		initView();
		return contentView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		reLoadBtn = (ImageButton) contentView.findViewById(R.id.load_afresh_btn);
		loadFailure = (LinearLayout) contentView.findViewById(R.id.load_failure_layout);
		webView = (WebView) contentView.findViewById(R.id.ali_accept_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		applyBtn=(Button)contentView.findViewById(R.id.ali_accept_apply_join_btn);
		reLoadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadWebView();
				
			}
		});
		applyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login is checked first; the equals call runs on Help.enterprise, so a null
				// stored nature counts as not enterprise and gets the toast.
				if(SPFUtils.getLoginState()){
					if(Help.enterprise.equals(SPFUtils.getUserNature())){
						// Passes flag 2 and a title to ConsultingActivity; DarkMakerFragment opens
						// the same screen with flag 4.
						startActivity(new Intent(context,ConsultingActivity.class).putExtra("flag", 2).putExtra("title", "申请加入"));
					}else{
						T.showShort(context, getString(R.string.enterprise_user_apply));
					}
				}else{
					startActivity(new Intent(context,LoginActivity.class));
				}
			}
		});
		loadWebView();
	}
	private void loadWebView() {
		// The page loads only when a network is active; the reload button calls this again, and
		// the overlay is hidden only on the path that starts loading.
		if(isNetAvailable()){
			loadFailure.setVisibility(View.GONE);
			webView.loadUrl(MyURL.COMMON_ALI_DETAIL);
		}else{
			loadFailure.setVisibility(View.VISIBLE);
		}
	}
	// 检查当前网络是否可用
	private boolean isNetAvailable() {
		// True only when an active network exists and reports itself available; with no active
		// network, null is returned and counted as unavailable.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		context=null;
		contentView=null;
		webView=null;
		applyBtn=null;
		reLoadBtn=null;
		loadFailure=null;
		System.gc();
	}
	
}
