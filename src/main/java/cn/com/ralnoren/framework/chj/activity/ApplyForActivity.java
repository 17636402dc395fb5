/*
 * Collects a loan application (enterprise name, high-tech flag, patent count, contact person,
 * phone, amount and term) and posts it to the server. On create, two Volley requests fill parallel
 * name/id arrays for amounts and terms. Tapping the amount or term row loads the matching arrays
 * into the one shared PickerScrollView, and `flage` records which of the two is open. The select
 * listener remembers the highlighted item, and the yes button copies it into the label and into
 * `aId` or `tId`. Submit validates the fields, posts on a worker thread and passes the outcome to
 * a Handler, which shows a toast or opens the login or success screen; returning from either of
 * those screens closes this form.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请双无双信贷款
 *
 */
public class ApplyForActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private LinearLayout failureLayout;
	private TextView title;
	private TextView apply_for_submit;
	private EditText contacts_information;
	private ScrollView scrollview;
	private EditText contacts;
	private EditText patent_num;
	private EditText enterprise_name;
	private TextView loan_money;
	private LinearLayout loan_deadline_layout;
	private TextView loan_deadline;
	private LinearLayout loan_money_layout;
	private ImageButton apply_finish;
	private RadioButton Radio_no;
	
	/**
	 * 选择器
	 */
	private RelativeLayout picker_rel; //选择器父控件
	private PickerScrollView pickerscrlllview;
	private List<Pickers> list;
	private Button bt_yes;
	private Button picker_close;
	/**
	 * Ids sent on submit as registerTimeId and registerAmmountId; they stay null until the
	 * picker's yes button confirms a choice.
	 */
	private String tId;
	private String aId;
	/**
	 * Shared by onClick, the select listener and the yes button: onClick sets it before the picker
	 * opens, so the other two write the amount fields when true and the term fields when false.
	 */
	private boolean flage = false;//选择器标记(true: 选择贷款金额;false: 选择贷款期限)
	
	/**
	 * Parallel arrays: ammount[i] is shown and ammountId[i] is sent. They stay null until the list
	 * response is parsed, so the picker cannot open before then.
	 */
	private String [] ammount; //贷款金额回信
	private String [] ammountId;
	private String [] time; //贷款期限回信
	private String [] timeId;
	
	/**
	 * Null means the picker has not reported a selection since initData; the yes button then falls
	 * back to index 0.
	 */
	private String money; //标记选择了贷款金额
	private String line;  //标记选择了贷款期限
	private String moneyId, lineId; //选择器当前项的id，确定时才用
	
	
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for);
		intview();
		// Both option lists must be loaded before the amount and term rows can open the picker.
		getRegisterAmmount();//获取贷款金额 --期限
	}

	private void intview() {
		context = this;
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout); 
		title = (TextView) findViewById(R.id.apply_for_title);
		apply_for_submit = (TextView) findViewById(R.id.apply_for_submit);//提交按钮
		apply_for_submit.setOnClickListener(this);
		contacts_information = (EditText) findViewById(R.id.contacts_information);//联系方式
		contacts_information.setOnClickListener(this);
		scrollview = (ScrollView) findViewById(R.id.apply_for_scrollview);
		// Any touch-down or move on the form hides the keyboard and the picker.
		scrollview.setOnTouchListener(new TouchListenerImpl());
		contacts = (EditText) findViewById(R.id.contacts);               //联系人
		contacts.setOnClickListener(this);
		patent_num = (EditText) findViewById(R.id.patent_num);           //专利数量
		patent_num.setOnClickListener(this);
		enterprise_name = (EditText) findViewById(R.id.enterprise_name); //企业名称
		enterprise_name.setOnClickListener(this);
		loan_money = (TextView) findViewById(R.id.loan_money);           //申请金额
		loan_deadline_layout = (LinearLayout) findViewById(R.id.loan_deadline_layout);  //申请年限布局
		loan_deadline_layout.setOnClickListener(this);
		loan_deadline = (TextView) findViewById(R.id.loan_deadline);     //申请年限
		loan_money_layout = (LinearLayout) findViewById(R.id.loan_money_layout);        //申请金额布局
		loan_money_layout.setOnClickListener(this);
		apply_finish = (ImageButton) findViewById(R.id.apply_finish);
		apply_finish.setOnClickListener(this);
		Radio_no = (RadioButton) findViewById(R.id.Radio_no);//不是高新技术企业
		// Checked by default, so isHiTech is sent as "false" unless the other radio button is
		// chosen.
		Radio_no.setChecked(true);
		
		picker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
		pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
		bt_yes = (Button) findViewById(R.id.picker_yes);
		picker_close = (Button) findViewById(R.id.picker_close);
		
		title.setText("申请\"双无双信\"贷款");
		picker_close.setOnClickListener(onClickListener); 
		pickerscrlllview.setOnSelectListener(pickerListener);
		bt_yes.setOnClickListener(onClickListener);
		
		list = new ArrayList<Pickers>();
		
		// The queue lives with the activity; onDestroy stops it so pending list responses are not
		// delivered.
		mQueue = Volley.newRequestQueue(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		// The submit thread checks handler for null before sending, so a reply that arrives after
		// destroy posts no message.
		handler = null;
		mQueue.stop();
		mQueue = null;
		picker_close = null;
		pickerscrlllview = null;
		list = null; 
		aId = null;
		tId = null;
		
		failureLayout = null;
		ammount = null;
		time = null;
		ammountId = null;
		timeId = null;
		
		bt_yes = null;
		picker_rel = null;
		apply_finish = null;
		money = null;
		line = null;
		loan_money_layout = null;
		loan_deadline_layout = null;
		loan_money = null;
		loan_deadline = null;
		enterprise_name = null;
		patent_num = null;
		contacts = null;
		
		scrollview = null;
		contacts_information = null;
		apply_for_submit = null;
		Radio_no = null;
		title = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
	/**
	 * Re-sends both list requests; whichever response succeeds hides the failure layout again.
	 */
	public void loadAfreshClick(View v){
		getRegisterAmmount();
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.apply_finish: // 关闭
			finish();
			break;

		case R.id.apply_for_submit: // 申请提交
			// While the failure layout is visible the lists have not loaded, so submit is ignored.
			if (failureLayout.getVisibility() != View.VISIBLE) {
				judgeCommit();
			}
			break;
		case R.id.loan_money_layout:// 选择贷款金额
			flage = true;
			// Before the amount list arrives, this tap only sets the flag and hides the keyboard;
			// the picker stays closed.
			if(ammount != null && ammountId != null){
				initData(ammount,ammountId);
				picker_rel.setVisibility(View.VISIBLE);
			}
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.loan_deadline_layout:// 选择贷款期限
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			flage = false;
			if(time != null && timeId != null){
				initData(time,timeId);
				picker_rel.setVisibility(View.VISIBLE);
			}
			break;
		// Tapping any text field closes an open picker so it does not cover the keyboard input.
		case R.id.enterprise_name:
			picker_rel.setVisibility(View.GONE);
			break;
		case R.id.contacts:
			picker_rel.setVisibility(View.GONE);
			break;
		case R.id.contacts_information:
			picker_rel.setVisibility(View.GONE);
			break;
		case R.id.patent_num:
			picker_rel.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 判断提交
	 */
	private void judgeCommit(){
		// A label still equal to its prompt text counts as no choice. When any check fails, the
		// else-if chain below reports only the first failure, in this order: name, amount, term,
		// patents, contact, phone present, phone format.
		if(enterprise_name.getText().toString().length() != 0 && !"请输入申请金额".equals(loan_money.getText().toString())
				&& !"请输入申请年限".equals(loan_deadline.getText().toString()) && patent_num.getText().toString().length() != 0
				&& contacts.getText().toString().length() != 0 && contacts_information.getText().toString().length() != 0 &&
				Tools.isMobileNO(contacts_information.getText().toString())){
			commit();
		}else if (enterprise_name.getText().toString().length() == 0) {
			Toast.makeText(context, "请输入企业名称", Toast.LENGTH_SHORT).show();
		} else if (loan_money.getText().toString().equals("请输入申请金额")) {
			Toast.makeText(context, "请选择申请金额", Toast.LENGTH_SHORT).show();
		} else if (loan_deadline.getText().toString().equals("请输入申请年限")) {
			Toast.makeText(context, "请选择申请年限", Toast.LENGTH_SHORT).show();
		} else if (patent_num.getText().toString().length() == 0) {
			Toast.makeText(context, "请输入专利数量", Toast.LENGTH_SHORT).show();
		} else if (contacts.getText().toString().length() == 0) {
			Toast.makeText(context, "请输入联系人", Toast.LENGTH_SHORT).show();
		} else if (contacts_information.getText().toString().length() == 0) {
			Toast.makeText(context, "请输入联系方式", Toast.LENGTH_SHORT).show();
		}else if(!Tools.isMobileNO(contacts_information.getText().toString())){
			T.showShort(context, getString(R.string.phone_number_format));
		}
	}

	/**
	 * 申请双无双信的提交
	 */
	private void commit() {
		// The post runs off the UI thread. Its result reaches the handler as a code: 819 for an
		// invalid session, 273 when status is "true", and 546 for any other reply or an exception.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("session_id", SPFUtils
							.getSessId())); // 登录的sessionId
					nvps.add(new BasicNameValuePair("enterpriseName",
							enterprise_name.getText().toString().trim())); // 企业名称
					// Sent as the string "true" or "false", the inverse of the "not high-tech"
					// radio button.
					nvps.add(new BasicNameValuePair("isHiTech", ""	+ !Radio_no.isChecked())); // 是否高新企业
					nvps.add(new BasicNameValuePair("patentCount", patent_num
							.getText().toString().trim()));// 专利数
					nvps.add(new BasicNameValuePair("contactor", contacts
							.getText().toString().trim())); // 联系人
					nvps.add(new BasicNameValuePair("telPhone",
							contacts_information.getText().toString().trim())); // 手机号码
					
					//双无双信 贷款金额
					nvps.add(new BasicNameValuePair("registerAmmountId",aId));
					//双无双信 贷款期限
					nvps.add(new BasicNameValuePair("registerTimeId",tId));
					String content = HttpUtils.getStringHttpClientPost(MyURL.FINANCE_REGISTER, nvps);
					System.out.println(content + "---------双无双信融资平台");
					JSONObject js = new JSONObject(content);
					// The session check comes first, so an invalid-session reply goes to login
					// whatever its status field says.
					if (getString(R.string.session_invalid).equals(js.optString("msg"))) {
						if(handler !=null){
							handler.sendEmptyMessage(819);
						}
					} else if ("true".equals(js.optString("status"))) {
						if (handler != null) {
							handler.sendEmptyMessage(273);
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(546);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) { // 网络失败或回复不是JSON：提示提交失败
						handler.sendEmptyMessage(546);
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Two independent requests share the queue, and their responses may arrive in either order.
	 * Each success hides the failure layout and each error shows it. Only the amount response
	 * checks for an invalid session.
	 */
	private void getRegisterAmmount() {
		//获取贷款金额
		StringRequest stringRequestMoney = new StringRequest(MyURL.REGISTER_AMMOUNT+SPFUtils.getSessId(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							failureLayout.setVisibility(View.GONE);
							JSONObject jsa = new JSONObject(response);
							if(getString(R.string.session_invalid).equals(jsa.optString("msg"))){
								SPFUtils.setLoginState(false);
								T.showLong(context, getString(R.string.user_info_failure));
								startActivity(new Intent(context,LoginActivity.class));
							}else{
								JSONArray arraya = jsa.getJSONArray("registerAmmounts");//获得列表
								// Both arrays are sized from the JSON array, so names and ids stay
								// index-aligned; for example, entries [{name:"A",id:"5"}] give
								// ammount={"A"} and ammountId={"5"}.
								ammount = new String [arraya.length()];
								ammountId = new String[arraya.length()];
								for(int i =0 ; i < arraya.length();i++){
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
						if(failureLayout != null){
							failureLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		//获取贷款期限
		StringRequest stringRequestTime = new StringRequest(MyURL.REGISTER_TIME+SPFUtils.getSessId(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							failureLayout.setVisibility(View.GONE);
							JSONObject jst = new JSONObject(response);
							JSONArray arrayt = jst.getJSONArray("registerTimes");
							time = new String [arrayt.length()];
							timeId = new String [arrayt.length()];
							for(int i =0 ;i< arrayt.length(); i++){
								JSONObject js = arrayt.getJSONObject(i);
								time[i] = js.getString("name");
								timeId[i] = js.getString("id");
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
						if(failureLayout != null){
							failureLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		mQueue.add(stringRequestMoney);
		mQueue.add(stringRequestTime);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 261 is the success screen and 6464 the login screen; coming back from either closes this
		// form, whatever the result code.
		if (requestCode == 261 || requestCode == 6464) {
			finish();
		}
	}
	
	/**
	 * Created on the main thread as a field, so handleMessage runs on the UI thread and may touch
	 * views and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 546: // 提交失败
				T.showShort(context, R.string.submit_failure);
				break;
			case 819:
				SPFUtils.setLoginState(false);
				// Started for a result so that returning from login finishes this form through
				// onActivityResult.
				startActivityForResult(new Intent(context,LoginActivity.class), 6464);
				T.showLong(context, getString(R.string.user_info_failure));
				break;
			case 273: // 提交成功
				Intent intent = new Intent(context,AnnouncementDetailsActivity.class);
				intent.putExtra("title", getString(R.string.submit_succeed));
				intent.putExtra("flag", 301);
				startActivityForResult(intent, 261);
				break;
			default:
				break;
			}
		}
	};

	// 点击空白：键盘消失
	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Hiding the picker on touch-down means tapping outside it dismisses it.
				picker_rel.setVisibility(View.GONE);// 可以隐藏一下选择器
				int scrollY = view.getScrollY();
				int height = view.getHeight();
				int scrollViewMeasuredHeight = scrollview.getChildAt(0).getMeasuredHeight();
				if (scrollY >= 0 && scrollY + height <= scrollViewMeasuredHeight) {
					picker_rel.setVisibility(View.GONE);//可以隐藏一下选择器
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the ScrollView still scrolls.
			return false;
		}
	}
	/**
	 * 初始化数据 给选择器赋值name/id
	 */
	private void initData(String[] name,String[] id) {
		// Rebuilds the shared list from the parallel arrays: names {"A","B"} with ids {"1","2"}
		// give two Pickers, and row 0 is selected.
		list.clear();
		for (int i = 0; i < name.length; i++) {
			list.add(new Pickers(name[i],id[i]));
		}
		pickerscrlllview.setData(list);
		pickerscrlllview.setSelected(0);
		// Clears both the amount and the term selection, so yes without scrolling falls back to
		// index 0 of whichever list is shown.
		money = line = null;
	}
	PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {
		@Override
		public void onSelect(final Pickers pickers) {
			// Only the fields for the list currently shown are updated, chosen by the flag set in
			// onClick.
			if(flage){
				moneyId = pickers.getShowId();  //当前  贷款金额  的id
				money = pickers.getShowConetnt(); //当前的 贷款金额 
			}else{
				lineId = pickers.getShowId();//当前  贷款期限  的id
				line = pickers.getShowConetnt();//当前的 贷款期限 
			}
		}
	};
	/**
	 * 按钮的点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Copies the confirmed item into the label and the id to be submitted, and darkens the
			// text so it no longer reads as a prompt.
			if (v == bt_yes) { // 选完确定，显示出选的什么东西
				if (flage) {
					if(money == null){
						// A null money means no selection was reported, and index 0 matches the
						// row that initData pre-selects.
						aId = ammountId[0];
						loan_money.setText(ammount[0]);
						loan_money.setTextColor(Color.parseColor("#222222"));
					}else{
						aId = moneyId;
						loan_money.setText(money);
						loan_money.setTextColor(Color.parseColor("#222222"));
					}
				} else {
					if(line == null){
						tId = timeId[0];
						loan_deadline.setText(time[0]);
						loan_deadline.setTextColor(Color.parseColor("#222222"));
					}else{
						tId = lineId;
						loan_deadline.setText(line);
						loan_deadline.setTextColor(Color.parseColor("#222222"));
					}
				}
				picker_rel.setVisibility(View.GONE);
			} else if (v == picker_close) {
				picker_rel.setVisibility(View.GONE);
			}
		}
	};
}
