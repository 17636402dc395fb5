/*
 * Loads, edits and submits a company's settlement details. A first background thread fetches the
 * saved record for the current session and five option lists of name and id pairs, stores the
 * lists as parallel arrays and the record's ids in fields, then posts the record to a main-thread
 * handler that fills the edit boxes and maps stored ids back to names. Tapping a choice field
 * loads that field's arrays into one shared picker panel, and SelectNum records which field the
 * Yes button should update. Submit checks every field in a fixed order and then posts all values
 * from a second thread. Handler codes then show toasts, close the screen, or open the login
 * screen.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import cn.com.ralnoren.framework.chj.view.PickerScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入驻信息
 */
@SuppressWarnings("deprecation")
public class IntoEnterpriseInfoActivity extends BaseActivity {
	//上下文
	private Context context;
	//返回系列按钮
	private Button picker_close , bt_yes;
	//选项选择框，标题栏
	private RelativeLayout picker_rel ;
	//滚动选择框
	private PickerScrollView pickerscrlllview ;
	//装数据
	private List<Pickers> list ;
	//滚动框
	private ScrollView scrollview;
	//编辑框
	private EditText countyEdit , peopleEdit , collegeEdit , doctorEdit , noshPeopleEdit ,
				abroadPeopleEdit , maincoreEdit ;
	//选择框
	private TextView natureIdText , operatingIdText , devMoneyIdText , developerIdText , exportingIdText ;
	
	//条目的ID
	private String natureId = "1" , operatingId = "1" , devMoneyId = "1" , developerId = "1" , exportingId = "1" ;
	//选择框的ID
	private String idSelect = null , nameSelect = null;
	//点击按钮的编号
	private int SelectNum = 0;
	//（管理信息）ID
	private String eid ;
	//经营规模选择内容和ID
	private String[] natureStr ,natureID ;
	//经营模式选择内容和ID
	private String[] operatingStr , operatingID ;
	//开发资金形式选择内容和ID
	private String[] devMoneyStr , devMoneyID ;
	//开发商选择内容和ID
	private String[] developerStr , developerID ;
	//进出口方式选择的内容和Id
	private String[] exportingStr , exportingID ;
	//无网络连接
	private LinearLayout failureLayout ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_into_enterprise_info);
		//软键盘默认隐藏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initView must run before loadData, because loadData reads failureLayout and the handler
		// later writes into the views that initView looks up.
		initView();
		loadData();
	}
	
	//无网络连接点击重新加载
	public void loadAfreshClick(View v){
		// Retrying reruns the whole load, which fetches the record and all five option lists
		// again.
		loadData();
	}
	
	private void loadData(){
		//判断有无网络连接，有就请求数据，无就显示无网络连接图片
		if(isNetAvailable()){
			// Hiding the failure layout also re-enables submit, because the commit case does
			// nothing while that layout is visible.
			failureLayout.setVisibility(View.GONE);
			getPostParamet();
		}else{
			failureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(){
			// Kept in a field so the handler and the click listeners can show toasts and start the
			// login screen with it.
			context = this;
			failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
			scrollview = (ScrollView) findViewById(R.id.into_enterprise_scrollview);
			picker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
			pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
			bt_yes = (Button) findViewById(R.id.picker_yes);
			picker_close = (Button) findViewById(R.id.picker_close);
			countyEdit = (EditText) findViewById(R.id.into_enterprise_info_county_edit);
			peopleEdit = (EditText) findViewById(R.id.into_enterprise_info_people_edit);
			collegeEdit = (EditText) findViewById(R.id.into_enterprise_info_college_edit);
			doctorEdit = (EditText) findViewById(R.id.into_enterprise_info_doctor_edit);
			noshPeopleEdit = (EditText) findViewById(R.id.into_enterprise_info_nosh_people_edit);
			abroadPeopleEdit = (EditText) findViewById(R.id.into_enterprise_info_abroad_people_edit);
			maincoreEdit = (EditText) findViewById(R.id.into_enterprise_info_maincore_edit);
			natureIdText = (TextView) findViewById(R.id.into_enterprise_info_nature_text);
			operatingIdText = (TextView) findViewById(R.id.into_enterprise_info_operatingid_text);
			devMoneyIdText = (TextView) findViewById(R.id.into_enterprise_info_devmoneyid_text);
			developerIdText = (TextView) findViewById(R.id.into_enterprise_info_developerid_text);
			exportingIdText = (TextView) findViewById(R.id.into_enterprise_info_exportingid_text);
			//滚动监听，如果滚动就隐藏选 选框
			scrollview.setOnTouchListener(new TouchListenerImpl());
			//返回监听和相应事件
			picker_close.setOnClickListener(onClickListener);
			//获得选择器上的数据
			pickerscrlllview.setOnSelectListener(pickerListener);
			//获得点击按钮监听和事件
			bt_yes.setOnClickListener(onClickListener);
			//定义list
			list = new ArrayList<Pickers>();
	}
	
	/**
	 * Handles back, submit and the five choice fields by view id. Validation stops at the first
	 * empty field and shows only that field's message.
	 */
	public void infoEnterpriceInfoClick(View v){
		switch(v.getId()){
		case R.id.into_enterprise_info_back_btn://返回
			finish();
			break;
		case R.id.into_enterprise_info_commit_btn://提交按钮
			// Submit is ignored while the failure layout shows, after a failed load or with no
			// network, so a form that was never loaded is not posted.
			if(failureLayout.getVisibility() != View.VISIBLE){
				// For example, if scale is chosen but county and people are both empty, only the
				// county message appears.
				if(isEmpty(natureIdText)){    
					T.showShort(context , getString(R.string.please_select_into_enter_enterprise1));  //请选择经营规模
				}else if(isEmpty(countyEdit)){
					T.showShort(context , getString(R.string.please_input_into_enter_enterprise1));  //请填写存档名称
				}else if(isEmpty(peopleEdit)){
					T.showShort(context , getString(R.string.please_input_into_enter_enterprise2));  //请填写从业人数
				}else if(isEmpty(collegeEdit)){
					T.showShort(context , getString(R.string.please_input_into_enter_enterprise3));  //请填写本科以上智力（个）
				}else if(isEmpty(doctorEdit)){
					T.showShort(context , getString(R.string.please_input_into_enter_enterprise4));  //请填写博士人数
				}else if(isEmpty(noshPeopleEdit)){
					T.showShort(context , getString(R.string.please_input_into_enter_enterprise5));  //请填写科技人员数
				}else if(isEmpty(abroadPeopleEdit)){
					T.showShort(context , getString(R.string.please_input_into_enter_enterprise6));  //请填写留学归国人员数
				}else if(isEmpty(maincoreEdit)){
					T.showShort(context , getString(R.string.please_input_into_enter_enterprise7));  //请填写
				}else if(isEmpty(operatingIdText)){
					T.showShort(context , getString(R.string.please_select_into_enter_enterprise2));  //请填写经营模式
				}else if(isEmpty(devMoneyIdText)){
					T.showShort(context , getString(R.string.please_select_into_enter_enterprise3));  //请填写初期开发资金形式
				}else if(isEmpty(developerIdText)){
					T.showShort(context , getString(R.string.please_select_into_enter_enterprise4));  //请填写开发商
				}else if(isEmpty(exportingIdText)){
					T.showShort(context , getString(R.string.please_select_into_enter_enterprise5));  //请填写出口方式
				}else{
					// Only the text views are checked here. commit sends the id fields, which hold
					// the ids behind the chosen names.
					commit();
				}
			}
			break;
		case R.id.into_enterprise_info_nature_text://选择经营规模
			// SelectNum changes even when the arrays are not loaded yet. In that case no picker
			// opens, and the next Yes can only come from a picker opened later, which sets
			// SelectNum again.
			SelectNum = 1;
			// The arrays stay null until the background load has parsed them, so a tap before
			// then, or after a failed load, has no effect.
			if(natureStr != null && natureID != null){
				initData(natureStr , natureID);
				setDialogStyle(v);
			}
			break;
		case R.id.into_enterprise_info_operatingid_text://经营模式
			SelectNum = 2;
			if(operatingStr != null && operatingID != null){
				initData(operatingStr , operatingID);
				setDialogStyle(v);
			}
			break;
		case R.id.into_enterprise_info_devmoneyid_text://资金形式
			SelectNum = 3;
			if(devMoneyStr != null && devMoneyID != null){
				initData(devMoneyStr , devMoneyID);
				setDialogStyle(v);
			}
			break;
		case R.id.into_enterprise_info_developerid_text://开发商
			SelectNum = 4;
			if(developerStr != null && developerID != null){
				initData(developerStr , developerID);
				setDialogStyle(v);
			}
			break;
		case R.id.into_enterprise_info_exportingid_text://进出口方式
			SelectNum = 5;
			if(exportingStr != null && exportingID != null){
				initData(exportingStr , exportingID);
				setDialogStyle(v);
			}
			break;
		}
	}
	
	/**
	 * 设置选择框样式
	 * @param v
	 */
	private void setDialogStyle(View v){
		
		// Shows the picker panel and hides the keyboard, using the window token of the tapped
		// view.
		picker_rel.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * 请求数据分析数据
	 */
	private void getPostParamet() {
		// Runs the network work off the UI thread. Results return through the handler using these
		// codes: 273 fills the form, 546 means saved, 819 means rejected, 1092 means the session
		// has expired, 1365 means the load failed.
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// The session id is appended straight to the query URL. Any network or parse
					// failure below jumps to the catch block.
					String contentInquire =HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_DATA_INQUIRE + SPFUtils.getSessId());
					// msg starts with what equal to 0. Unless the record branch sets 273, the
					// handler has no case for it and the final send has no effect, although the
					// option arrays are still filled.
					Message msg = new Message();
					//基本信息
					JSONObject jsi = new JSONObject(contentInquire);
					// Session expiry is found by comparing the reply text with a localized string.
					// After sending 1092, the thread still goes on to fetch the option lists.
					if(jsi.optString("msg").equals(getString(R.string.session_invalid))){
						if(handler != null){
							handler.sendEmptyMessage(1092);
						}
					}
					else if(jsi.optBoolean("status")){
						if(handler != null){
							Bundle b = new Bundle();
							//获得条目ID
							natureId = jsi.getString("nature");
							operatingId = jsi.getString("operating");
							devMoneyId = jsi.getString("dev_money");
							developerId = jsi.getString("developer");
							exportingId = jsi.getString("exporting");
							
							b.putString("id", jsi.optString("id"));
							// Stored so that commit sends it as "id", which ties the submission to
							// this record.
							eid = jsi.optString("id");
							b.putString("abroad_people", jsi.optString("abroad_people"));
							b.putString("nature", jsi.optString("nature"));
							b.putString("county", jsi.optString("county"));
							b.putString("operating", jsi.optString("operating"));
							b.putString("developer", jsi.optString("developer"));
							b.putString("college", jsi.optString("college"));
							b.putString("maincore", jsi.optString("maincore"));
							b.putString("exporting", jsi.optString("exporting"));
							b.putString("nosh_people", jsi.optString("nosh_people"));
							b.putString("people", jsi.optString("people"));
							b.putString("doctor", jsi.optString("doctor"));
							b.putString("dev_money", jsi.optString("dev_money"));
							
							
							msg.setData(b);
						    msg.what = 273;
						}
					}
					
					// The five requests run one after another on this thread. A failure in any of
					// them abandons the rest and reports 1365.
					String contentNature =HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_NATURE);
					String contentOperating =HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_OPERATING);
					String contentDeveloper =HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_DEVELOPER);
					String contentExporting =HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_EXPORTING);
					String contentMonry =HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_MONEY);
					//分析所需条目列表
					getArrayData(contentNature , "natures" , 1);
					getArrayData(contentOperating , "operatings" , 2);
					getArrayData(contentDeveloper , "developers" , 3);
					getArrayData(contentExporting , "exportings" , 4);
					getArrayData(contentMonry , "dev_money" , 5);
					//发送消息
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					if(handler != null){ // 网络失败或回复不是JSON：显示加载失败，可重新加载
						handler.sendEmptyMessage(1365);
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 分析JSON数据
	 * @param str 所要分析的字符串
	 * @param key
	 * @param index 条目标识
	 * @throws JSONException
	 */
	private void getArrayData(String str, String key, int index) 
			throws JSONException {
		// Expects an object holding an array under the given key, where each element has "name"
		// and "id" fields.
		JSONObject js = new JSONObject(str);
		
		JSONArray  array = js.getJSONArray(key);
		// Each case replaces its pair of arrays with new ones sized to the reply. A reload
		// therefore discards the old lists instead of merging them.
		switch(index){
		case 1 : 
			natureStr = new String[array.length()];
			natureID = new String[array.length()];
			break;
		case 2 : 
			operatingStr = new String[array.length()];
			operatingID = new String[array.length()];
			break;
		case 3 : 
			developerStr = new String[array.length()];
			developerID = new String[array.length()];
			break;
		case 4 : 
			exportingStr = new String[array.length()];
			exportingID = new String[array.length()];
			break;
		case 5 : 
			devMoneyStr = new String[array.length()];
			devMoneyID = new String[array.length()];
			break;
		}
		
		// For example, [{"id":"3","name":"A"},{"id":"7","name":"B"}] gives Str {A, B} and ID {3,
		// 7}, and the same index pairs a name with its id.
		for(int i = 0 ; i < array.length() ; i++){
			JSONObject j = array.getJSONObject(i);
			
			switch(index){
			case 1 : 
				natureStr[i] = j.getString("name");
				natureID[i] = j.getString("id");
				break;
			case 2 : 
				operatingStr[i] = j.getString("name");
				operatingID[i] = j.getString("id");
				break;
			case 3 : 
				developerStr[i] = j.getString("name");
				developerID[i] = j.getString("id");
				break;
			case 4 : 
				exportingStr[i] = j.getString("name");
				exportingID[i] = j.getString("id");
				break;
			case 5 : 
				devMoneyStr[i] = j.getString("name");
				devMoneyID[i] = j.getString("id");
				break;
			}
		}
		
	}
	
	/**
	 * 判断是否在XX表中存在
	 * @param b Bundle转码
	 * @param keys 获取常量
	 * @param nameStr 条目名称
	 * @param nameID 条目ID
	 * @param index 标志码
	 */
	private void isInfo( Bundle b ,String keys , String[] nameStr , String[] 
			nameID , int index ){
		// Scans the ids in order and writes the matching name into the text view chosen by index.
		// If no id matches, the view stays empty and submit asks for a choice. If an id appears
		// twice, the later match wins.
		for(int i = 0 ; i < nameStr.length ; i++){
			// The bundle was filled with optString, so a missing key arrives as an empty string
			// rather than null.
			if(b.getString(keys).equals(nameID[i])){
				switch(index){
				case 1 : 
					natureIdText.setText(nameStr[i]);
					break;
				case 2 : 
					operatingIdText.setText(nameStr[i]);
					break;
				case 3 : 
					developerIdText.setText(nameStr[i]);
					break;
				case 4 : 
					exportingIdText.setText(nameStr[i]);
					break;
				case 5 : 
					devMoneyIdText.setText(nameStr[i]);
					break;
				}
			}
		}
	}
	/**
	 * 上传数据
	 */
	private void commit(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList <NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id",SPFUtils.getSessId()));
				// eid stays null unless a record loaded with a true status. In that case the "id"
				// parameter is left out.
				if(eid != null){
					nvps.add(new BasicNameValuePair("id",eid));
				}
				// Each id is the stored record's value, the last one confirmed in the picker, or
				// the initial "1".
				nvps.add(new BasicNameValuePair("natureId",natureId));
				nvps.add(new BasicNameValuePair("operatingId",operatingId));
				nvps.add(new BasicNameValuePair("devMoneyId",devMoneyId));
				nvps.add(new BasicNameValuePair("developerId",developerId));
				nvps.add(new BasicNameValuePair("exportingId",exportingId));
				// The text values are trimmed, which matches the emptiness checks done before this
				// thread starts.
				nvps.add(new BasicNameValuePair("county",getText(countyEdit)));
				nvps.add(new BasicNameValuePair("people",getText(peopleEdit)));
				nvps.add(new BasicNameValuePair("college",getText(collegeEdit)));
				nvps.add(new BasicNameValuePair("doctor",getText(doctorEdit)));
				nvps.add(new BasicNameValuePair("nosh_people",getText(noshPeopleEdit)));
				nvps.add(new BasicNameValuePair("abroad_people",getText(abroadPeopleEdit)));
				nvps.add(new BasicNameValuePair("maincore",getText(maincoreEdit)));
				try {
					String content =HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_INFO,nvps);
					System.out.println(content + "---------信息统计");
					
					JSONObject js = new JSONObject(content);
					// The same expiry check as in the load, followed by 546 on a true status and
					// 819 otherwise.
					if(js.optString("msg").equals(getString(R.string.session_invalid))){
						if(handler != null){
							handler.sendEmptyMessage(1092);
						}
					}
					else if(js.optBoolean("status")){
						if(handler != null){
							handler.sendEmptyMessage(546);
						}
					}else{
						if(handler != null){
							handler.sendEmptyMessage(819);
						}
					}
				} catch (ClientProtocolException e) {
					// Protocol errors and all other failures end the same way, with the 819
					// failure toast.
					e.printStackTrace();
					if(handler != null){
						handler.sendEmptyMessage(819);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(handler != null){ // 网络失败或回复不是JSON：提示录入失败
						handler.sendEmptyMessage(819);
					}
				}
			}

		};
		thread.start();
	}
	
	/**
	 * 去空格，字符类型
	 * @param edit
	 * @return
	 */
	private String getText(EditText edit){
		// Trimming here keeps surrounding spaces out of the posted values.
		return edit.getText().toString().trim();
	}
	
	/**
	 * 判断是不是为空
	 * @param edit
	 * @return
	 */
	private boolean isEmpty(EditText edit){
		// Because of the trim, a field that holds only whitespace counts as empty.
		return TextUtils.isEmpty(edit.getText().toString().trim());
	}
	/**
	 * 判断是不是为空
	 * @param edit
	 * @return
	 */
	private boolean isEmpty(TextView edit){
		return TextUtils.isEmpty(edit.getText().toString().trim());
	}
	/**
	 * 给数据赋值
	 * @param name 名字
	 * @param id ID
	 */
	private void initData( String[] name , String[] id  ){
		// One list is reused for every choice field. Clearing it first stops the previous field's
		// options from mixing in.
		list.clear();
		for(int i = 0; i < name.length ; i++){
			list.add(new Pickers(name[i], id[i]));
		}
		pickerscrlllview.setData(list);
		pickerscrlllview.setSelected(0);
		// The picker is set to index 0, but the pending choice starts as the item at size/2, for
		// example index 2 of five items. Pressing Yes before the listener fires confirms that
		// item.
		nameSelect = list.get(list.size()/2).getShowConetnt();
		idSelect = list.get(list.size()/2).getShowId();
	}
	
	/**
	 * Only updates the pending choice while the user scrolls. Nothing is written to a field until
	 * Yes is pressed.
	 */
	PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {
		
		@Override
		public void onSelect(Pickers pickers) {
			idSelect = pickers.getShowId();
			nameSelect = pickers.getShowConetnt();
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 6854 is the request code used to open login when the session expires. Coming back from
		// login with any result closes this screen.
		if(requestCode == 6854){
			finish();
		}
	}
	/**
	 * 滚动监听，让选框有效隐藏
	 */
	private class TouchListenerImpl implements  View.OnTouchListener{

		/**
		 * Touches are watched so that the keyboard and the picker panel are hidden.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				
			// ACTION_DOWN has no break, so it falls through and is handled the same way as a move.
			case MotionEvent.ACTION_MOVE:
				if(IntoEnterpriseInfoActivity.this.getCurrentFocus()!=null){
					
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// The panel is hidden on every down or move. The bounds check below hides it again
				// inside the normal scroll range.
				picker_rel.setVisibility(View.GONE);
				int scrollY=v.getScrollY();
				int height=v.getHeight();
				int scrollViewMeasuredHeight=scrollview.getChildAt(0).getMeasuredHeight();
				if(scrollY >= 0 && scrollY + height <= scrollViewMeasuredHeight ){
					picker_rel.setVisibility(View.GONE);
				}
				break;
			}
			// Returning false lets the ScrollView go on handling the touch and scroll normally.
			return false;
		}
	}
	/**
	 * 点击选择确定
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Copies the pending choice into the id and text of the field picked by SelectNum: 1
			// scale, 2 mode, 3 funding, 4 developer, 5 export. A SelectNum of 0 only closes the
			// panel.
			if(v == bt_yes){
				switch(SelectNum){
				case 1: 
					natureId = idSelect;
					natureIdText.setText(nameSelect);
					break;
				case 2: 
					operatingId = idSelect;
					operatingIdText.setText(nameSelect);
					break;
				case 3: 
					devMoneyId = idSelect;
					devMoneyIdText.setText(nameSelect);
					break;
				case 4: 
					developerId = idSelect;
					developerIdText.setText(nameSelect);
					break;
				case 5: 
					exportingId = idSelect;
					exportingIdText.setText(nameSelect);
					break;
				}
				picker_rel.setVisibility(View.GONE);
			}else if(v == picker_close ){
				// Closing the panel discards the pending choice and leaves the field unchanged.
				picker_rel.setVisibility(View.GONE);
			}
			

		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		// Setting handler to null makes the null checks in the background threads skip posting
		// once the screen is gone.
		handler = null;
		picker_close = null;
		bt_yes = null;
		picker_rel = null;
		pickerscrlllview = null;
		list = null;
		scrollview = null;
		countyEdit = null;
		peopleEdit = null;
		collegeEdit = null;
		doctorEdit = null;
		noshPeopleEdit = null;
		abroadPeopleEdit = null;
		maincoreEdit = null;
		natureIdText = null;
		operatingIdText = null;
		devMoneyIdText = null;
		developerIdText = null;
		exportingIdText = null;
		natureId = null;
		operatingId = null;
		devMoneyId = null;
		developerId = null;
		exportingId = null;
		idSelect = null;
		nameSelect = null;
		eid = null;
		natureStr = null;
		natureID = null;
		operatingStr = null;
		operatingID = null;
		devMoneyStr = null;
		devMoneyID = null;
		developerStr = null;
		developerID = null;
		exportingStr = null;
		exportingID = null;
		failureLayout = null;
		// Swaps in an empty layout after the fields are released.
		setContentView(R.layout.activity_null);
		System.gc();
	}
	
	/**
	 * Created when the activity is built, so it runs on the main thread, and every view update
	 * from the worker threads goes through it.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			switch ( msg.what ) {
			case 273:
				Bundle b = msg.getData();
				// The bundle came from optString, so absent record fields show as empty boxes.
				abroadPeopleEdit.setText(b.getString("abroad_people"));
				countyEdit.setText(b.getString("county"));
				collegeEdit.setText(b.getString("college"));
				maincoreEdit.setText(b.getString("maincore"));
				noshPeopleEdit.setText(b.getString("nosh_people"));
				peopleEdit.setText(b.getString("people"));
				doctorEdit.setText(b.getString("doctor"));

				// Maps each stored id back to its option name. The arrays were filled before 273
				// was sent.
				isInfo( b ,"nature" , natureStr , natureID ,1);
				isInfo( b ,"operating" , operatingStr , operatingID ,2);
				isInfo( b ,"developer" , developerStr , developerID ,3);
				isInfo( b ,"exporting" , exportingStr , exportingID ,4);
				isInfo( b ,"dev_money" , devMoneyStr , devMoneyID ,5);
				
				break;
			case 546:
				T.showLong(context, getString(R.string.into_enterprise_info_successful));
				// Result 5324 tells the calling screen that the save succeeded before this screen
				// closes.
				setResult(5324);
				finish();
				break;
			case 819:
				T.showLong(context, getString(R.string.into_enterprise_info_failure));
				break;
			case 1092:
				// Clears the stored login state and opens login with request code 6854, which
				// onActivityResult uses to close this screen afterwards.
				SPFUtils.setLoginState(false);
				startActivityForResult(new Intent(context , LoginActivity.class),6854);
				T.showLong(context , getString(R.string.user_info_failure));
				break;
			case 1365: // 记录或选项没有加载成功
				// Showing this layout also blocks submit until a reload succeeds.
				failureLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
}
