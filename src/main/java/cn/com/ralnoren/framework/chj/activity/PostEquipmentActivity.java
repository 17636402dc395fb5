/*
 * Form for publishing an equipment record: it checks the required fields, then on a worker thread
 * sends the form as a multipart POST with the chosen image files, and reports the outcome back to
 * the UI thread. multiUploadFile picks one of three endpoints from the user nature and the lease
 * radio button, and the handler turns its integer codes into toasts, login redirects or a
 * finishing result. listfile is shared with the grid adapter; its index 0 is a placeholder that
 * opens the image picker and is never uploaded. isPostFinish blocks a second upload while one is
 * still running.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.SelectImageGridAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.lib.ImgFileListActivity;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PostEquipmentActivity extends BaseActivity implements OnItemClickListener{
	
	private Context context;
	/**
	 * Set false when an upload thread starts and set back to true at the end of multiUploadFile,
	 * so post taps during a running request start nothing.
	 */
	private boolean isPostFinish = true;
	private TextView dataText,titleText;
	private RadioButton leaseRadioBtn,provideRadioBtn;
	private EditText nameEdit,firmEdit,classCodingEdit,instrumentCodingEdit,countryEdit;
	private EditText specificaEdit,peopleEdit,telephoneEdit,indicatorsEdit,serviceInfoEdit;
	
	/**
	 * Changed in place (clear/addAll), never reassigned, so the adapter built on it sees each new
	 * selection after notifyDataSetChanged.
	 */
	private List<String> listfile;
	private GridView gridView;
	private SelectImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_equipment);
	
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		titleText = (TextView) findViewById(R.id.post_equipment_title_text);
		leaseRadioBtn = (RadioButton) findViewById(R.id.post_equipment_radiobutton_lease);
		provideRadioBtn = (RadioButton) findViewById(R.id.post_equipment_radiobutton_need);
		nameEdit = (EditText) findViewById(R.id.post_equipment_name);
		firmEdit = (EditText) findViewById(R.id.post_equipment_firm);
		classCodingEdit = (EditText) findViewById(R.id.post_equipment_class_coding);
		instrumentCodingEdit = (EditText) findViewById(R.id.post_equipment_instrument_coding);
		dataText = (TextView) findViewById(R.id.post_equipment_data);
		countryEdit = (EditText) findViewById(R.id.post_equipment_country);
		specificaEdit = (EditText) findViewById(R.id.post_equipment_specifications);
		peopleEdit = (EditText) findViewById(R.id.post_equipment_people);
		telephoneEdit = (EditText) findViewById(R.id.post_equipment_telephone);
		indicatorsEdit = (EditText) findViewById(R.id.post_equipment_indicators);
		serviceInfoEdit = (EditText) findViewById(R.id.post_equipment_service_info);
		
		gridView = (GridView) findViewById(R.id.post_equipment_gridview);
		gridView.setOnItemClickListener(this);
		listfile = new ArrayList<String>();
		// Keeps position 0 filled: onItemClick treats position 0 as the picker entry, and the
		// upload loop skips index 0.
		listfile.add("default");
		adapter = new SelectImageGridAdapter(context, listfile ,gridView);
		gridView.setAdapter(adapter);
		
		// Personal users can only post a need, so the provide option is greyed and made
		// unclickable. Otherwise the "flag" extra decides: 0 selects lease, and any other value,
		// including the default 9 when the extra is missing, selects provide.
		if(Help.personage.equals(SPFUtils.getUserNature())){
			provideRadioBtn.setClickable(false);
			provideRadioBtn.setTextColor(Color.LTGRAY);
			leaseRadioBtn.setChecked(true);
			titleText.setText(getString(R.string.i_want_to_equipment));
		}else{
			if(getIntent().getIntExtra("flag", 9) == 0){
				leaseRadioBtn.setChecked(true);
				titleText.setText(getString(R.string.i_want_to_equipment));
			}else{
				provideRadioBtn.setChecked(true);
				titleText.setText(getString(R.string.i_provide_the_equipment));
			}
		}
	}
	
	/**
	 * Dispatches by view id. The post branch checks name, contact, phone and details in that order
	 * and stops at the first failure, so at most one toast shows per tap.
	 */
	public void postEquipmentClick(View view){
		switch (view.getId()) {
		case R.id.post_equipment_back_btn:
			finish();
			break;
		case R.id.post_equipment_post_btn:
			if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
				T.showShort(context, getString(R.string.please_input_device_name));
				break;
			}
			if(TextUtils.isEmpty(peopleEdit.getText().toString().trim())){
				T.showShort(context, getString(R.string.please_input_the_contact));
				break;
			}
			if(TextUtils.isEmpty(telephoneEdit.getText().toString().trim())){
				T.showShort(context, getString(R.string.please_input_telephone));
				break;
			}
			if(TextUtils.isEmpty(indicatorsEdit.getText().toString().trim())){
				T.showShort(context, getString(R.string.input_details_and_indication));
				break;
			}
			// Emptiness was checked on trimmed text, but the format check gets the untrimmed phone
			// text.
			if (!Tools.isMobileNO(telephoneEdit.getText().toString())) {
				T.showShort(context, getString(R.string.phone_number_format));
				break;
			}
			if(isPostFinish){
				isPostFinish = false;
				DialogUtils.showDialog(context);
				// The upload blocks on the network, so it runs off the UI thread, and its result
				// comes back only through handler messages.
				new Thread(){
					public void run() {
						try {
							multiUploadFile();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
			break;
		case R.id.post_equipment_radiobutton_need:
			titleText.setText(getString(R.string.i_provide_the_equipment));
			break;
		case R.id.post_equipment_radiobutton_lease:
			titleText.setText(getString(R.string.i_want_to_equipment));
			break;
		case R.id.post_equipment_data:
			// The picker opens on today's date.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so a picked value of 2 is shown as 3月; this
					// display text is later sent unchanged as buyDate.
					dataText.setText(new StringBuilder().append(year).append("年")
							.append(monthOfYear + 1).append("月").append(dayOfMonth).append("日"));
				}
			},c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
			.get(Calendar.DAY_OF_MONTH)).show();
			
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the first grid cell reacts; the request code 3003 is the one onActivityResult
		// checks, and 1001 is passed to the picker as "flag".
		switch (position) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(this,ImgFileListActivity.class)
					.putExtra("flag",1001);
			startActivityForResult(intent, 3003);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when request 3003 returns result 3223. The list is replaced only if the extras
		// carry a "files" list; otherwise the old selection stays and is just redrawn.
		if(requestCode == 3003){
			if (resultCode == 3223) {
				Bundle bundle = data.getExtras();
				if(bundle != null && bundle.getStringArrayList("files") != null){
					listfile.clear();
					listfile.addAll(bundle.getStringArrayList("files"));
				}
				if(adapter == null){
					adapter = new SelectImageGridAdapter(context, listfile ,gridView);
		    		gridView.setAdapter(adapter);
		    	}else{
		    		adapter.notifyDataSetChanged();
		    	}
				// Recomputes the grid height after the item count changes, passing 3 and 30 to the
				// helper.
				Tools.setGridViewHeightBasedOnChildren(context, gridView, 3,30);
			}
		}
	}
	
	
	@SuppressWarnings("deprecation")
	private void multiUploadFile() throws UnsupportedEncodingException{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = null;
		if(Help.personage.equals(SPFUtils.getUserNature())){
			httpPost = new HttpPost(MyURL.PERSONAL_DEVICE_NEED_RECORD);
			System.out.println("个人设备需求");
		}else{
			if(leaseRadioBtn.isChecked()){
				httpPost = new HttpPost(MyURL.ENTERPRISE_DEVICE_NEED_RECORD);
				System.out.println("企业设备需求");
			}else{
				System.out.println("企业设备供应");
				httpPost = new HttpPost(MyURL.ENTERPRISE_DEVICE_SUPPORT_RECORD);
			}
		}
		
		// Every text field becomes a UTF-8 string part, so the Chinese date text and other
		// non-ASCII input keep their characters.
		MultipartEntity multipartEntity = new MultipartEntity();
		StringBody body = new StringBody(SPFUtils.getSessId(),Charset.forName("UTF-8"));
		multipartEntity.addPart("session_id", body);
		body = new StringBody(nameEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("name", body);
		body = new  StringBody(firmEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("creator",body);
		body = new  StringBody(classCodingEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("cateCode",body);
		body = new  StringBody(instrumentCodingEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("sn",body);
		body = new  StringBody(dataText.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("buyDate",body);
		body = new  StringBody(countryEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("country",body);
		body = new  StringBody(specificaEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("specil",body);
		body = new  StringBody(peopleEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("contactor",body);
		body = new  StringBody(telephoneEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("telPhone",body);
		body = new  StringBody(indicatorsEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("introduct",body);
		body = new  StringBody(serviceInfoEdit.getText().toString(),Charset.forName("UTF-8"));
		multipartEntity.addPart("memo",body);
		
		// index 0 is the "default" placeholder entry, not a real image file
		for(int i=0;i < listfile.size();i++){
			// Each remaining path becomes its own "imageFiles" part under the same name; a list of
			// size 3 yields two file parts.
			if(i!=0){
				System.out.println(i+"--------list.size-----"+listfile.size());
				ContentBody fileBody=new FileBody(new File(listfile.get(i)));
				multipartEntity.addPart("imageFiles", fileBody);
			}
		}
		
		httpPost.setEntity(multipartEntity);
		HttpResponse response = null;
		try {
			// If execute throws, code 4 is sent and response stays null, so the else branch below
			// also sends 2; the user sees the failure toast either way.
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			handler.sendEmptyMessage(4);
			e.printStackTrace();
		} catch (IOException e) {
			handler.sendEmptyMessage(4);
			e.printStackTrace();
		}
		
		// Only a 200 reply is parsed. The session-invalid msg is tested before status, so it
		// always leads to login (3). Otherwise status "true" gives 1 and anything else gives 2,
		// and a read or JSON error gives 4.
		if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			try {
				String content = HttpUtils.getString(response.getEntity()
						.getContent());
				JSONObject js = new JSONObject(content);
				if(getString(R.string.session_invalid).equals(js.optString("msg"))){
					handler.sendEmptyMessage(3);
				}else{
					if("true".equals(js.optString("status"))){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
				}
				System.out.println(content+"---------预约看设备");
			} catch (Exception e) {
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			} 
			System.out.println("-->success");
		}else {
			handler.sendEmptyMessage(2);
			System.out.println("-->failure");
		}
		// Re-opens the guard after every outcome that reaches this point, whether it succeeded or
		// failed.
		isPostFinish = true;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Runs before the switch, so the progress dialog opened on post closes for every code.
			DialogUtils.dismiss(context);
			switch (msg.what) {
			case 1:
				T.showShort(context, "发布成功");
				setResult(8451);
				finish();
				break;
			case 2:
				T.showShort(context, "发布失败，请稍后再试");
				break;
			case 3:
				SPFUtils.setLoginState(false);
				startActivity(new Intent(context, LoginActivity.class));
				T.showLong(context, getString(R.string.user_info_failure));
				break;
			default:
				break;
			}
		};
	};
}
