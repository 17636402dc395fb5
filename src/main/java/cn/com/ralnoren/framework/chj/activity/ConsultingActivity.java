/*
 * Shows a consulting and application form whose submission target depends on the "flag" extra,
 * with values 1 to 4 each posting to a different endpoint. For flag 1 it also fetches a list of
 * amounts with Volley, and the user must confirm one in a scrolling picker before submitting. The
 * submit button checks the fields, then commit() posts them on a background thread. The reply
 * comes back to the UI thread as handler message 1 (success), 2 (failure) or 3 (session expired).
 * onDestroy sets handler to null, so a reply that arrives later is dropped.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.bean.Pickers;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;
import cn.com.ralnoren.framework.chj.view.PickerScrollView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动参与   在线咨询
 */
public class ConsultingActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private EditText contentEdit,enterpriseEdit,peopleEdit,phoneEdit;
	private ImageButton backBtn;
	private Button commitBtn;
	private ScrollView scrollview;
	private TextView titleText;
	/**
	 * Runs on the UI thread and receives what commit() finds on its worker thread. Message 1 also
	 * branches on "flag": flag 1 reports back to the caller and closes, while flags 2 to 4 open
	 * AnnouncementDetailsActivity with their own flag value before closing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//资金额   入驻园区需要传输资金额id
				if(getIntent().getIntExtra("flag", 0) == 1){
					T.showLong(context, getString(R.string.apply_succeed));
					setResult(5324);
					finish();
					//2,科技城企业协会--阿里云创客--	name--姓名
				}else if (getIntent().getIntExtra("flag", 0) == 2) {
					startActivityForResult(new Intent(context, AnnouncementDetailsActivity.class).putExtra("flag", 112).putExtra("title", getString(R.string.commit_successful)).putExtra("id", 1), 1549);
					finish();
					//3,科技城企业协会--洽谈，互相认识	name--姓名
				}else if (getIntent().getIntExtra("flag", 0) == 3) {
					startActivityForResult(new Intent(context, AnnouncementDetailsActivity.class).putExtra("flag", 122).putExtra("title", getString(R.string.commit_successful)).putExtra("id", 1), 1549);
					finish();
					//	4,人才中心招聘，求职	name--姓名
				}else if (getIntent().getIntExtra("flag", 0) == 4) {
					startActivityForResult(new Intent(context, AnnouncementDetailsActivity.class).putExtra("flag", 124).putExtra("title", getString(R.string.commit_successful)).putExtra("id", 1), 1549);
					finish();
				}
				break;
			// Failure leaves the form open and filled in, so the user can press submit again.
			case 2:
				T.showShort(context, getString(R.string.apply_failure));
				break;
			case 3:
				//session已过期
				SPFUtils.setLoginState(false);
				T.showLong(context, getString(R.string.user_info_failure));
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
		};
	};
	
	/**
 	 * 活动参与界面 第四步资金额选择
 	 */
 	private TextView loan_money_text;
 	private RelativeLayout picker_rel;
 	private Button picker_close,bt_yes;
 	private List<Pickers> list;
 	private PickerScrollView pickerscrlllview; 
 	private String money,operatingId;//当前选中的资金额及其id
 	// the id of the amount the picker shows, which becomes operatingId only when confirmed
 	private String pickedId;
 	/**
 	 * Volley queue for the amount list; onDestroy stops it.
 	 */
 	private RequestQueue mQueue;
 	/**
 	 * Parallel arrays filled from the "operatings" reply: ammount[i] is the shown name and
 	 * ammountId[i] its id. Both stay null until a reply parses.
 	 */
 	private String[] ammount,ammountId;
 	
 	/**
 	 * Shown by the Volley error listener and hidden again on the next successful reply.
 	 */
 	private LinearLayout failureLayout;
 	
 	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_consulting);
 		initView();
 	}
 	
 	private void initView() {
 		context = this;
 		//软键盘默认隐藏，界面随键盘调整
 		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
 		
 		backBtn = (ImageButton) findViewById(R.id.consulting_back_btn);
 		commitBtn = (Button) findViewById(R.id.consulting_commit_btn);
 		contentEdit = (EditText) findViewById(R.id.consulting_edit_content);
 		enterpriseEdit = (EditText) findViewById(R.id.consulting_edit_name);
 		peopleEdit = (EditText) findViewById(R.id.consulting_edit_contact);
 		phoneEdit = (EditText) findViewById(R.id.consulting_edit_phone);
 		scrollview = (ScrollView) findViewById(R.id.consulting_scrollview);
 		titleText = (TextView) findViewById(R.id.consulting_title_text);
 		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
 		/**
 		 * 资金额
 		 */
 		loan_money_text = (TextView)findViewById(R.id.loan_money_text);
 		picker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
 		pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
 		bt_yes = (Button) findViewById(R.id.picker_yes);
 		picker_close = (Button) findViewById(R.id.picker_close);
 		
 		loan_money_text.setOnClickListener(this);
 		backBtn.setOnClickListener(this);
 		commitBtn.setOnClickListener(this);
 		scrollview.setOnTouchListener(new TouchListenerImpl());
 		picker_close.setOnClickListener(onClickListener);
 		pickerscrlllview.setOnSelectListener(pickerListener);
 		bt_yes.setOnClickListener(onClickListener);

 		list = new ArrayList<Pickers>();
 		mQueue = Volley.newRequestQueue(context);
 		
 		titleText.setText(getIntent().getStringExtra("title"));
 		// Only flag 1 loads amounts and shows the amount field; for other flags that field keeps
 		// its layout visibility.
 		if(getIntent().getIntExtra("flag", 0) == 1){
 			//资金额数据
 			getPostParamet();
 			loan_money_text.setVisibility(View.VISIBLE);
 		}
 	}

 	@Override
 	public void onClick(View view) {
 		switch (view.getId()) {
 		//返回
 		case R.id.consulting_back_btn:
 			finish();
 			break;
 			//提交在线咨询
 		case R.id.consulting_commit_btn:
 			// Fields are checked in screen order: content, enterprise name, contact person, phone,
 			// then phone format. The first failure shows a toast and returns, so only one message
 			// appears per tap.
 			if(isEmpty(contentEdit)){
 				T.showShort(context, getString(R.string.please_input_details_content));
 				return;
 			}
 			if(isEmpty(enterpriseEdit)){
 				T.showShort(context, getString(R.string.please_input_enterprise_name));
 				return;
 			}
 			if(isEmpty(peopleEdit)){
 				T.showShort(context, getString(R.string.please_input_the_contact));
 				return;
 			}
 			if(isEmpty(phoneEdit)){
 				T.showShort(context, getString(R.string.please_input_contact));
 				return;
 			}
 			if(!Tools.isMobileNO(getText(phoneEdit))){
 				T.showShort(context, getString(R.string.phone_number_format));
 				return;
 			}
 			//该参数跟资金额关联
 			// 1,活动参与-入驻园区	sessionId	content 内容	enterpriseName 企业名称	contactor 联系人	telPhone联系电话	operatingId 资金额id
//验证资金额选择	
 			if(getIntent().getIntExtra("flag", 0) == 1){
 				// operatingId stays null until a choice is confirmed with the picker's yes button.
 				// The price list only loads for flag 1, which is why only flag 1 checks it.
 				if (operatingId == null) {
 					T.showShort(context, getString(R.string.please_select_into_enter_enterprise2));
 					return;
 				}
				commit();
 			}else{
 				commit();
 			}
 			break;
 			//资金额
 		case R.id.loan_money_text:
 			
 			// Before the amount list has parsed, both arrays are null and tapping does nothing but
 			// hide the keyboard. Each tap rebuilds the picker from the arrays.
 			if (ammount != null && ammountId != null) {
 				initData(ammount,ammountId);
 				picker_rel.setVisibility(View.VISIBLE);
 			}
 			//隐藏软键盘
 			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
 			if(getCurrentFocus() !=null)
 				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS); 
 			break;
 		default:
 			break;
 		}
 	}

 	// 重新加载点击事件
 	public void loadAfreshClick(View view) {
 		// Takes a View so it can serve as a click handler; it sends the same amount request again,
 		// which hides failureLayout if it succeeds.
 		getPostParamet();
 	}

 	/**
 	 * 获取数据   资金额数据   加载数据源   入驻园区需要
 	 */
 	private void getPostParamet(){
 		StringRequest request = new StringRequest(MyURL.ENTERPRISE_INFO_OPERATING, new Response.Listener<String>() {
 					@Override
 					public void onResponse(String response) {
 						try {
 							failureLayout.setVisibility(View.GONE);
 							// JSON文件
 							JSONObject jsa = new JSONObject(response);
 							// A session-expired "msg" takes the same route as handler message 3,
 							// but directly, since Volley calls back on the UI thread.
 							if(getString(R.string.session_invalid).equals(jsa.optString("msg"))){
 								//session已过期
 								SPFUtils.setLoginState(false);
 								T.showLong(context, getString(R.string.user_info_failure));
 								startActivity(new Intent(context, LoginActivity.class));
 							}else{
 								// 数组
 								JSONArray arraya = jsa.getJSONArray("operatings");
 												// Both arrays are replaced with the new length
 												// before filling. With an empty "operatings" array
 												// they are empty and the picker shows no entries.
 												ammount = new String[arraya.length()];
 												ammountId = new String[arraya.length()];
 								for (int i = 0; i < arraya.length(); i++) {
 									JSONObject ja = arraya.getJSONObject(i);
 									ammount[i] = ja.getString("name");
 									ammountId[i] = ja.getString("id");
 								}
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
 						if (failureLayout != null) {
 							failureLayout.setVisibility(View.VISIBLE);
 						}
 					}
 				});
 		mQueue.add(request);
 	}
 	
 	/**
 	 * 分类提交   
 	 * 1,活动参与-入驻园区 operatingId 资金额id
 	 * 2,科技城企业协会--阿里云创客--	name--姓名
 	 * 3,科技城企业协会--洽谈，互相认识	name--姓名
 	 * 4,人才中心招聘，求职	name--姓名
 	 */
 	private void commit() {
 		// HttpUtils.getStringHttpClientPost is called off the UI thread, so the field values are
 		// read here and the outcome is passed to the UI only as handler messages.
 		Thread thread = new Thread() {
 			public void run() {
 				super.run();
 				String content = null;
 				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
 				// The session id, content, enterprise name and phone are sent for every flag. The
 				// contact person goes as "contactor" for flag 1 and as "name" for flags 2 to 4.
 				nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
 				//必选
 					nvps.add(new BasicNameValuePair("content", getText(contentEdit)));
 					nvps.add(new BasicNameValuePair("enterpriseName", getText(enterpriseEdit)));
 					nvps.add(new BasicNameValuePair("telPhone", getText(phoneEdit)));
 					//选择对应的值
 				try {
 					//1,活动参与-入驻园区
 					//operatingId 资金额id contactor 联系人
 					if(getIntent().getIntExtra("flag", 0) == 1){
 						nvps.add(new BasicNameValuePair("contactor", getText(peopleEdit)));
 						nvps.add(new BasicNameValuePair("operatingId", operatingId));
 						content = HttpUtils.getStringHttpClientPost(MyURL.JOIN_GARDEN_ASSOCIATION, nvps);
 						//2,科技城企业协会--阿里云创客--	name--姓名
 					}else if (getIntent().getIntExtra("flag", 0) == 2) {
 						nvps.add(new BasicNameValuePair("name", getText(peopleEdit)));
 						content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_ALI_REGISTER, nvps);
 						//3,科技城企业协会--洽谈，互相认识	name--姓名
 					}else if (getIntent().getIntExtra("flag", 0) == 3) {
 						nvps.add(new BasicNameValuePair("name", getText(peopleEdit)));
 						content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_ASSOC_TECH_REG, nvps);
 						//	4,人才中心招聘，求职	name--姓名
 					}else if (getIntent().getIntExtra("flag", 0) == 4) {
 						nvps.add(new BasicNameValuePair("name", getText(peopleEdit)));
 						content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_BH_CUSTOMER_REG, nvps);
 					}
 					
 					JSONObject js = new JSONObject(content);
 					// Checked in order: a session-expired "msg" wins over "status", and only the
 					// exact string "true" counts as success. The null checks on handler drop the
 					// message once onDestroy has run.
 					if (getString(R.string.session_invalid).equals(js.optString("msg")) && handler != null) {
 						//session已过期
 						handler.sendEmptyMessage(3);
 					}else if("true".equals(js.optString("status"))  && handler != null){
 						handler.sendEmptyMessage(1);
 					}else if (handler != null) {
 						handler.sendEmptyMessage(2);
 					}
 					System.out.println(content+"----科技城企业协会--阿里云创客--科协科技服务--content");
 				} catch (ClientProtocolException e) {
 					e.printStackTrace();
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 			};
 		};
 		thread.start();
 	}
 	
 	private String getText(EditText edit){
 		// Trims the text, so a value that is only spaces is sent as an empty string; isEmpty
 		// rejects those before commit runs.
 		return edit.getText().toString().trim();
 	}
 	
 	private boolean isEmpty(EditText edit){
 		return TextUtils.isEmpty(edit.getText().toString().trim());
 	}

 	/**
 	 * On touch down or move in the scroll view, it hides the soft keyboard and closes the amount
 	 * picker. It returns false, so the ScrollView still gets the event and scrolls.
 	 */
 	private class TouchListenerImpl implements View.OnTouchListener {

 		@Override
 		public boolean onTouch(View view, MotionEvent motionEvent) {
 			switch (motionEvent.getAction()) {
 			case MotionEvent.ACTION_DOWN:
 			case MotionEvent.ACTION_MOVE:
 				//软件盘隐藏
 				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
 				if(getCurrentFocus() !=null)
 					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS); 
 				picker_rel.setVisibility(View.GONE);
 				
 				// scrollY is how far the view has scrolled, and the sum with height is the bottom
 				// edge of what is visible. For example, scrollY 200 plus height 800 gives 1000,
 				// which is inside a content height of 1200.
 				int scrollY = view.getScrollY();
 				int height = view.getHeight();
 				int scrollViewMeasuredHeight = scrollview.getChildAt(0).getMeasuredHeight(); //测量当前view的高
 				if(scrollY >= 0 && scrollY+height <=scrollViewMeasuredHeight){
 					picker_rel.setVisibility(View.GONE);
 				}
 				break;
 			}
 			return false;
 		}
 	}

 	@Override
 	protected void onDestroy() {
 		super.onDestroy();
 		// Stopping the queue halts Volley's dispatchers. Setting handler to null is what the
 		// checks in commit() test for.
 		mQueue.stop();
 		context = null;
 		handler = null;
 		backBtn = null;
 		commitBtn = null;
 		contentEdit = null;
 		enterpriseEdit = null;
 		peopleEdit = null;
 		phoneEdit = null;
 		setContentView(R.layout.activity_null);
 		System.gc();
 	}

 	PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {
 		
 		@Override
 		public void onSelect(Pickers pickers) {
 			// This updates only the pending choice. loan_money_text shows it only after bt_yes is
 			// pressed, which also makes it the operatingId that commit sends.
 			pickedId = pickers.getShowId();
 			money = pickers.getShowConetnt();
 		}
 	};
 	/**
 	 * 资金额提交
 	 */
 		View.OnClickListener onClickListener = new View.OnClickListener() {
 		// Shared by the picker's yes and close buttons. Only yes copies the pending choice into
 		// loan_money_text and operatingId; close drops it, so the last confirmed amount stays in
 		// effect.
 		@Override
 		public void onClick(View v) {
 			if(v == bt_yes){
	 				loan_money_text.setText(money);
	 				operatingId = pickedId;
	 				picker_rel.setVisibility(View.GONE);
 			}else if(v == picker_close){
	 				picker_rel.setVisibility(View.GONE);
	 			}
 		}
 	};
 	//初始化选择器数据源  参数为资金额名称和id数组
 	 private void initData(String [] name,String [] id) {
 		 // Assumes name and id have the same length; they come from the same loop in
 		 // getPostParamet. Entries are cleared first, so repeated taps don't duplicate them.
 		 list.clear();
 		for (int i = 0; i < name.length; i++) {
 			list.add(new Pickers(name[i], id[i]));
 		}
 		// setSelected(0) turns the list so that entry 0 is the middle one (size/2): the pending
 		// choice starts there, and only the yes button makes it what commit sends.
 		pickerscrlllview.setData(list);
 		pickerscrlllview.setSelected(0);
 		// An empty operatings array gives an empty list, with no middle entry: nothing is picked.
 		if (list.isEmpty()) {
 			pickedId = null;
 			money = null;
 			return;
 		}
 		pickedId = list.get(list.size()/2).getShowId();
 		money = list.get(list.size()/2).getShowConetnt();
 	}
}
