/*
 * Shows an enrollment form in which only the fields named by boolean extras of the starting intent
 * are visible, fills five pop-up option selectors from server lists, checks the visible fields and
 * posts them. onCreate builds the views, then loadData either downloads the lists on a worker
 * thread or shows the failure layout when no network is available. Tapping a selector label calls
 * activeApplyClick, which fills the shared PickerScrollView and opens its panel; SelectNum records
 * which selector is open so the confirm button writes the chosen id and name to the right field.
 * Submission runs on another thread and reports back through handler, which shows the result,
 * returns to the caller or sends the user to log in.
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
import cn.com.ralnoren.framework.chj.utils.Tools;
import cn.com.ralnoren.framework.chj.view.PickerScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveApplyActivity extends BaseActivity {
	/**
	 * Selector labels; each shows the chosen option name, while the matching id is kept in the
	 * String fields below and sent on commit.
	 */
	private TextView natureIdText, operatingIdText, devMoneyIdText, developerIdText, exportingIdText;
	private EditText enterNameEdit, contactsEdit, telphoneEdit, countyEdit, peopleEdit, collegeEdit,
			doctorEdit, noshPeopleEdit, abroadPeopleEdit, maincoreEdit;
	private ScrollView scrollview;
	/**
	 * Intent extra keys, index-aligned with the applyView array built in initView: the flag at
	 * position i makes view i visible, so reordering one array without the other shows the wrong
	 * fields.
	 */
	private String[] applyStr = {"isTelPhone", "isExporting", "isDoctor", "isCounty", "isDev_money", "isPeople",
			"isAbroad_people", "isNosh_people", "isContactor", "isDeveloper", "isOperating", "iEenterriseName",
			"isCollege", "isNature", "isMaincore"};
	// 定义弹出的pickerview 对象
	private RelativeLayout picker_rel;
	private Button picker_close, bt_yes;
	private List<Pickers> list;
	private PickerScrollView pickerscrlllview;
	/**
	 * Names and ids of each option list, filled in pairs by getArrayData; a pair stays null until
	 * its download parses, which keeps that selector from opening.
	 */
	private String[] natureStr, natureID, operatingStr, operatingID, devMoneyStr, devMoneyID,
			developerStr, developerID, exportingStr, exportingID;
	/**
	 * Option currently under the picker, updated by pickerListener while scrolling and preset by
	 * initData; bt_yes copies it into the field chosen by SelectNum.
	 */
	private String idSelect = null, nameSelect = null;
	/**
	 * Which selector is open: 1 nature, 2 operating, 3 dev money, 4 developer, 5 exporting; 0
	 * matches no case, so confirming then only closes the panel.
	 */
	private int SelectNum = 0;
	/**
	 * Chosen option ids; they start empty, so a hidden or unchosen selector is posted as an empty
	 * value.
	 */
	private String natureId = "", operatingId = "", devMoneyId = "", developerId = "", exportingId = "";
	private Context context;
	private LinearLayout failureLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_apply);
		// Resizes the window for the keyboard and keeps it hidden at start, so the scroll view
		// stays usable while typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		loadData();
	}

	// 重新加载点击事件
	public void loadAfreshClick(View v) {
		loadData();
	}

	// 加载数据的判断和方法
	private void loadData() {
		// isNetAvailable comes from BaseActivity; when it fails nothing is downloaded and only the
		// failure layout appears, whose button calls loadAfreshClick to try again.
		if (isNetAvailable()) {
			failureLayout.setVisibility(View.GONE);
			// 加载网络数据
			getPostParamet();
		} else {
			failureLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		context = this;
		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		natureIdText = (TextView) findViewById(R.id.active_apply_nature_text);
		operatingIdText = (TextView) findViewById(R.id.active_apply_operating_text);
		devMoneyIdText = (TextView) findViewById(R.id.active_apply_devmoney_text);
		developerIdText = (TextView) findViewById(R.id.active_apply_developer_text);
		exportingIdText = (TextView) findViewById(R.id.active_apply_exporting_text);

		enterNameEdit = (EditText) findViewById(R.id.active_apply_edit_firmname_edit);
		contactsEdit = (EditText) findViewById(R.id.active_apply_contacts_edit);
		telphoneEdit = (EditText) findViewById(R.id.active_apply_phone_edit);
		countyEdit = (EditText) findViewById(R.id.active_apply_county_edit);
		peopleEdit = (EditText) findViewById(R.id.active_apply_people_edit);
		collegeEdit = (EditText) findViewById(R.id.active_apply_college_edit);
		doctorEdit = (EditText) findViewById(R.id.active_apply_doctor_edit);
		noshPeopleEdit = (EditText) findViewById(R.id.active_apply_nosh_people_edit);
		abroadPeopleEdit = (EditText) findViewById(R.id.active_apply_abroad_people_edit);
		maincoreEdit = (EditText) findViewById(R.id.active_apply_maincore_edit);
		scrollview = (ScrollView) findViewById(R.id.active_apply_scrollview);
		picker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
		pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
		bt_yes = (Button) findViewById(R.id.picker_yes);
		picker_close = (Button) findViewById(R.id.picker_close);

		scrollview.setOnTouchListener(new TouchListenerImpl());
		picker_close.setOnClickListener(onClickListener);
		pickerscrlllview.setOnSelectListener(pickerListener);
		bt_yes.setOnClickListener(onClickListener);
		list = new ArrayList<Pickers>();
		// Only flagged views are set visible here; the rest keep whatever visibility the layout
		// gives them.
		View[] applyView = {telphoneEdit, exportingIdText, doctorEdit, countyEdit, devMoneyIdText,
				peopleEdit, abroadPeopleEdit, noshPeopleEdit, contactsEdit, developerIdText, operatingIdText,
				enterNameEdit, collegeEdit, natureIdText, maincoreEdit};
		Intent intent = getIntent();
		for (int i = 0; i < applyStr.length; i++) {
			// A missing extra counts as false, so an intent with no flags shows none of these
			// fields.
			if (intent.getBooleanExtra(applyStr[i], false)) {
				applyView[i].setVisibility(View.VISIBLE);
			}
		}
	}

	PickerScrollView.onSelectListener pickerListener=new PickerScrollView.onSelectListener() {

		@Override
		public void onSelect(Pickers pickers)
		{
			// Called as the picker settles on an item; it only records the choice, and nothing is
			// written to the form until bt_yes is pressed.
			idSelect = pickers.getShowId();
			nameSelect = pickers.getShowConetnt();
		}
	};

	/**
	 * pickerview 的点击事件实现
	 **/
	View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Confirm copies the pending choice into the field for the open selector, then hides
			// the panel either way. Example: with SelectNum 2 and the picker on an item whose id
			// is "7", operatingId becomes "7" and its label shows that item's name.
			if (v == bt_yes) {
				switch (SelectNum) {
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
			} else if (v == picker_close) {
				picker_rel.setVisibility(View.GONE);
			}

		}
	};

	private void getPostParamet() {
		// The five lists are downloaded one after another on one thread. The first failure stops
		// the remaining downloads and parses and shows the failure layout, whose button loads
		// them again. The arrays left null keep their selectors from opening, because
		// activeApplyClick checks for null.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// All five requests complete before any is parsed; a network error or a
					// JSONException from any list lands in the same catch.
					String contentNature = HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_NATURE);
					String contentOperating = HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_OPERATING);
					String contentDeveloper = HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_DEVELOPER);
					String contentExporting = HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_EXPORTING);
					String contentMonry = HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_INFO_MONEY);
					getArrayData(contentNature, "natures", 1);
					getArrayData(contentOperating, "operatings", 2);
					getArrayData(contentDeveloper, "developers", 3);
					getArrayData(contentExporting, "exportings", 4);
					getArrayData(contentMonry, "dev_money", 5);
				} catch (Exception e) {
					e.printStackTrace();
					// The handler is null after onDestroy, so a failure arriving later is dropped
					// instead of touching released views.
					if (handler != null) handler.sendEmptyMessage(1365);
				}
			}
		};
		thread.start();
	}

	/**
	 * Parses content as a JSON object, reads the array under arrayKes and stores each element's
	 * name and id strings into the pair chosen by index (1 nature, 2 operating, 3 developer, 4
	 * exporting, 5 dev money; 3 and 5 are swapped relative to SelectNum). A missing key or
	 * malformed element throws JSONException, which getPostParamet turns into the failure message.
	 */
	private void getArrayData(String content, String arrayKes, int index) throws JSONException {
		JSONObject json = new JSONObject(content);
		JSONArray array = json.getJSONArray(arrayKes);
		switch (index) {
			case 1:
				// Both arrays are sized before the loop, so name[i] and id[i] refer to the same
				// element; an empty JSON array gives zero-length arrays, which still open an empty
				// selector.
				natureStr = new String[array.length()];
				natureID = new String[array.length()];
				break;
			case 2:
				operatingStr = new String[array.length()];
				operatingID = new String[array.length()];
				break;
			case 3:
				developerStr = new String[array.length()];
				developerID = new String[array.length()];
				break;
			case 4:
				exportingStr = new String[array.length()];
				exportingID = new String[array.length()];
				break;
			case 5:
				devMoneyStr = new String[array.length()];
				devMoneyID = new String[array.length()];
				break;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			switch (index) {
				case 1:
					natureStr[i] = item.getString("name");
					natureID[i] = item.getString("id");
					break;
				case 2:
					operatingStr[i] = item.getString("name");
					operatingID[i] = item.getString("id");
					break;
				case 3:
					developerStr[i] = item.getString("name");
					developerID[i] = item.getString("id");
					break;
				case 4:
					exportingStr[i] = item.getString("name");
					exportingID[i] = item.getString("id");
					break;
				case 5:
					devMoneyStr[i] = item.getString("name");
					devMoneyID[i] = item.getString("id");
					break;
			}
		}
	}

	// 点击方法 -----------------------------------
	public void activeApplyClick(View v) {
		switch (v.getId()) {
			case R.id.active_apply_back_btn:
				finish();
				break;
			case R.id.active_apply_commit_btn:
				// Submission does nothing while the failure layout is visible, that is, with no
				// network or after a list failed to load.
				if (failureLayout.getVisibility() != View.VISIBLE) {
					// Each check applies only when its field is flagged on; the first empty
					// required field shows its message and the break leaves the switch, so one
					// message appears per tap and commit is not reached.
					if (isFlag("iEenterriseName") && isEmpty(enterNameEdit)) {
						T.showShort(context, getString(R.string.please_input_enterprise_name));
						break;
					}
					if (isFlag("isContactor") && isEmpty(contactsEdit)) {
						T.showShort(context, getString(R.string.please_input_the_contact));
						break;
					}
					if (isFlag("isTelPhone") && isEmpty(telphoneEdit)) {
						T.showShort(context, getString(R.string.please_input_contact));
						break;
					}
					if (isFlag("isNature") && isEmpty(natureIdText)) {
						T.showShort(context, getString(R.string.please_select_into_enter_enterprise1));
						break;
					}
					if (isFlag("isCounty") && isEmpty(countyEdit)) {
						T.showShort(context, getString(R.string.please_input_into_enter_enterprise1));
						break;
					}
					if (isFlag("isPeople") && isEmpty(peopleEdit)) {
						T.showShort(context, getString(R.string.please_input_into_enter_enterprise2));
						break;
					}
					if (isFlag("isCollege") && isEmpty(collegeEdit)) {
						T.showShort(context, getString(R.string.please_input_into_enter_enterprise3));
						break;
					}
					if (isFlag("isDoctor") && isEmpty(doctorEdit)) {
						T.showShort(context, getString(R.string.please_input_into_enter_enterprise4));
						break;
					}
					if (isFlag("isNosh_people") && isEmpty(noshPeopleEdit)) {
						T.showShort(context, getString(R.string.please_input_into_enter_enterprise5));
						break;
					}
					if (isFlag("isAbroad_people") && isEmpty(abroadPeopleEdit)) {
						T.showShort(context, getString(R.string.please_input_into_enter_enterprise6));
						break;
					}
					if (isFlag("isMaincore") && isEmpty(maincoreEdit)) {
						T.showShort(context, getString(R.string.please_input_into_enter_enterprise7));
						break;
					}
					if (isFlag("isOperating") && isEmpty(operatingIdText)) {
						T.showShort(context, getString(R.string.please_select_into_enter_enterprise2));
						break;
					}
					if (isFlag("isDev_money") && isEmpty(devMoneyIdText)) {
						T.showShort(context, getString(R.string.please_select_into_enter_enterprise3));
						break;
					}
					if (isFlag("isDeveloper") && isEmpty(developerIdText)) {
						T.showShort(context, getString(R.string.please_select_into_enter_enterprise4));
						break;
					}
					if (isFlag("isExporting") && isEmpty(exportingIdText)) {
						T.showShort(context, getString(R.string.please_select_into_enter_enterprise5));
						break;
					}
					// The phone format is checked only after every required field is present;
					// Tools.isMobileNO decides what counts as a valid number.
					if (isFlag("isTelPhone") && !Tools.isMobileNO(getText(telphoneEdit))) {
						T.showShort(context, getString(R.string.phone_number_format));
						break;
					}
					commit();
				}
				break;// 提交
			case R.id.active_apply_nature_text:
				SelectNum = 1;
				// The panel opens only once both arrays of this list have been parsed.
				if (natureStr != null && natureID != null) {
					initData(natureStr, natureID);
					setDialogStyle(v);
				}
				break;// 企业性质
			case R.id.active_apply_operating_text:
				SelectNum = 2;
				if (operatingStr != null && operatingID != null) {
					initData(operatingStr, operatingID);
					setDialogStyle(v);
				}
				break;// 经营状态
			case R.id.active_apply_devmoney_text:
				SelectNum = 3;
				if (devMoneyStr != null && devMoneyID != null) {
					initData(devMoneyStr, devMoneyID);
					setDialogStyle(v);
				}
				break;// 研发经费支出
			case R.id.active_apply_developer_text:
				SelectNum = 4;
				if (developerStr != null && developerID != null) {
					initData(developerStr, developerID);
					setDialogStyle(v);
				}
				break;// 研发人员占比
			case R.id.active_apply_exporting_text:
				SelectNum = 5;
				if (exportingStr != null && exportingID != null) {
					initData(exportingStr, exportingID);
					setDialogStyle(v);
				}
				break;// 出口创汇
			default:
				break;
		}
	}

	// 提交
	private void commit() {
		// Builds the form as name/value pairs on a worker thread and posts it; every field is sent
		// whether flagged or not, hidden ones as empty strings.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
				// The target record id comes from the starting intent's "id" extra.
				nvps.add(new BasicNameValuePair("prepStretchId", getIntent().getStringExtra("id")));
				nvps.add(new BasicNameValuePair("enterriseName", getText(enterNameEdit)));
				nvps.add(new BasicNameValuePair("contactor", getText(contactsEdit)));
				nvps.add(new BasicNameValuePair("telPhone", getText(telphoneEdit)));
				nvps.add(new BasicNameValuePair("natureId", natureId));
				nvps.add(new BasicNameValuePair("operatingId", operatingId));
				nvps.add(new BasicNameValuePair("devMoneyId", devMoneyId));
				nvps.add(new BasicNameValuePair("developerId", developerId));
				nvps.add(new BasicNameValuePair("exportingId", exportingId));
				nvps.add(new BasicNameValuePair("county", getText(countyEdit)));
				nvps.add(new BasicNameValuePair("people", getText(peopleEdit)));
				nvps.add(new BasicNameValuePair("college", getText(collegeEdit)));
				nvps.add(new BasicNameValuePair("doctor", getText(doctorEdit)));
				nvps.add(new BasicNameValuePair("nosh_people", getText(noshPeopleEdit)));
				nvps.add(new BasicNameValuePair("abroad_people", getText(abroadPeopleEdit)));
				nvps.add(new BasicNameValuePair("maincore", getText(maincoreEdit)));
				try {
					String content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_ENROLL_STRETCH, nvps);
					System.out.println(content + "---------报名信息");
					JSONObject json = new JSONObject(content);
					// An expired session is detected by comparing the server's msg text to a
					// string resource, so that resource must match the server's wording; otherwise
					// status decides between success and failure.
					if (json.optString("msg").equals(getString(R.string.session_invalid))) {
						if (handler != null) handler.sendEmptyMessage(1092);
					} else {
						if (handler != null) {
							if (json.optBoolean("status")) {
								handler.sendEmptyMessage(546);
							} else {
								handler.sendEmptyMessage(819);
							}
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Values are trimmed, so whitespace-only input counts as empty in isEmpty and is sent as an
	 * empty string.
	 */
	private String getText(EditText edit) {
		return edit.getText().toString().trim();
	}

	private boolean isEmpty(EditText edit) {
		return TextUtils.isEmpty(edit.getText().toString().trim());
	}

	private boolean isEmpty(TextView edit) {
		return TextUtils.isEmpty(edit.getText().toString().trim());
	}

	/**
	 * Reads the same boolean extras that set visibility in initView, so a field is validated
	 * exactly when it was shown.
	 */
	private boolean isFlag(String name) {
		return getIntent().getBooleanExtra(name, false);
	}

	/**
	 * Shows the picker panel and hides the keyboard if a view holds focus; the View argument is
	 * not used.
	 */
	private void setDialogStyle(View v) {
		picker_rel.setVisibility(View.VISIBLE);
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData(String[] name, String[] id) {
		// The single shared list is refilled for each selector, so the picker always shows the
		// options of the field last tapped.
		list.clear();
		for (int i = 0; i < name.length; i++) {
			list.add(new Pickers(name[i], id[i]));
		}
		pickerscrlllview.setData(list);
		pickerscrlllview.setSelected(0);
		// An empty option list has no middle item: confirming then leaves the field unchosen.
		if (list.isEmpty()) {
			nameSelect = "";
			idSelect = "";
			return;
		}
		// Presets the pending choice to the element at size/2; for 5 options that is index 2, and
		// for 4 options index 2 as well, so confirming without scrolling stores that element.
		nameSelect = list.get(list.size() / 2).getShowConetnt();
		idSelect = list.get(list.size() / 2).getShowId();
	}

	/**
	 * 点击外部取消选择器
	 **/
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Any press or drag on the form hides the keyboard and the picker panel.
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					picker_rel.setVisibility(View.GONE);
					int scrollY = view.getScrollY();
					int height = view.getHeight();
					int scrollViewMeasuredHeight = scrollview.getChildAt(0).getMeasuredHeight();
					if (scrollY >= 0 && (scrollY + height) <= scrollViewMeasuredHeight) {
						picker_rel.setVisibility(View.GONE);
					}
					break;
			}
			// Returning false leaves the event to the ScrollView, so scrolling still works.
			return false;
		}
	}

	/**
	 * Runs on the main thread that created the activity, so the worker threads send message codes
	 * here instead of touching views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 546:
					T.showLong(context, getString(R.string.submit_succeed));
					// Result code read by the activity that started this one.
					setResult(5219);
					finish();
					break;
				case 819:
					T.showLong(context, getString(R.string.submit_failure));
					break;
				case 1092:
					// Marks the user logged out and opens LoginActivity; this activity stays open
					// underneath.
					SPFUtils.setLoginState(false);
					startActivity(new Intent(context, LoginActivity.class));
					T.showLong(context, getString(R.string.user_info_failure));
					break;
				case 1365: // an option list did not load
					failureLayout.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		// Nulling the handler makes the worker threads' null checks drop results that arrive after
		// the activity is destroyed.
		handler = null;
		picker_close = null;
		bt_yes = null;
		picker_rel = null;
		pickerscrlllview = null;
		list = null;
		scrollview = null;
		applyStr = null;
		natureIdText = null;
		operatingIdText = null;
		devMoneyIdText = null;
		developerIdText = null;
		exportingIdText = null;
		enterNameEdit = null;
		contactsEdit = null;
		telphoneEdit = null;
		countyEdit = null;
		peopleEdit = null;
		collegeEdit = null;
		doctorEdit = null;
		noshPeopleEdit = null;
		abroadPeopleEdit = null;
		maincoreEdit = null;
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
		idSelect = null;
		nameSelect = null;
		SelectNum = 0;
		natureId = null;
		operatingId = null;
		devMoneyId = null;
		developerId = null;
		exportingId = null;
		failureLayout = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
}
