/*
 * Form for completing or editing an enterprise profile, including a head image, sent to the server
 * as one multipart POST. The string extra "name" equal to "true" selects complete mode, where back
 * and success open HomeActivity; otherwise edit mode pre-fills fields from extras and finishes
 * with a result code. Submit checks four fields, shows a progress dialog and runs multiUploadFile
 * on a background thread. That method posts 0x0111 for HTTP 200 or 0x0222 otherwise to handler,
 * which runs on the main thread. A gallery pick stores imagePath in onActivityResult for the next
 * upload.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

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

/**
 * 完善、修改企业资料页面
 */
public class UpdataEnterpriseDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * back按钮
	 */
	private ImageButton update_enterprise_data_finish;
	/**
	 * 显示title
	 */
	private TextView title;
	/**
	 * 显示提交
	 */
	private TextView submit;
	/**
	 * 自己的手机号
	 */
	private EditText contact_information;
	/**
	 * 公司名称
	 */
	private EditText company_name;
	/**
	 * 社会信用代码
	 */
	private EditText credit_code;
	/**
	 * 联系人姓名
	 */
	private EditText contact_name;
	/**
	 * 职位
	 */
	private EditText Endterposition;
	/**
	 * 公司名称
	 */
	private String name;
	/**
	 * 社会统一信用代码
	 */
	private String code;
	/**
	 * 联系人姓名
	 */
	private String contactname;
	/**
	 * 职位
	 */
	private String position;
	/**
	 * 添加头像的Img
	 */
	private ImageView remvoe_data_head_img;

	private Context context;

	private String imagePath;

	/**
	 * Built with the no-argument Handler while the activity is created, so it is bound to the main
	 * looper and may touch views. Every message closes the dialog; only 0x0111 navigates, and a
	 * failure leaves the form open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtils.dismiss(context);
			if (msg.what == 0x0111) {
				// Complete mode opens HomeActivity without finishing; edit mode returns 988 to the
				// caller.
				if (getIntent().getStringExtra("name").equals("true")) {
					startActivity(new Intent(context, HomeActivity.class));
				} else {
					setResult(988);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_updata_enterprise_data);
		intview();
		Intent tent = getIntent();
		if (tent.getStringExtra("name").equals("true")) {
			title.setText("完善企业资料");
			submit.setText("完成");
		} else {
			title.setText("修改企业资料");
			submit.setText("提交");
			// The head image is fetched from HEAD_URL plus the path only when the extra is
			// non-null, non-empty and not the literal string "null".
			if(getIntent().getStringExtra("path")!=null&&!"null".equals(getIntent().getStringExtra("path"))&&!TextUtils.isEmpty(getIntent().getStringExtra("path")))
				ImageLoader.getInstance().displayImage(MyURL.HEAD_URL+getIntent().getStringExtra("path"), remvoe_data_head_img);
			// Extras that hold the literal string "null" leave the field empty rather than showing
			// that text.
			if (!"null".equals(tent.getStringExtra("copmany_name")))
				company_name.setText(tent.getStringExtra("copmany_name"));
			if (!"null".equals(tent.getStringExtra("code")))
				credit_code.setText(tent.getStringExtra("code"));
			if (!"null".equals(tent.getStringExtra("user_name")))
				contact_name.setText(tent.getStringExtra("user_name"));
			if (!"null".equals(tent.getStringExtra("position")))
				Endterposition.setText(tent.getStringExtra("position"));
		}
	}

	// 加载控件
	private void intview() {
		remvoe_data_head_img = (ImageView) findViewById(R.id.remvoe_data_head_img);
		remvoe_data_head_img.setOnClickListener(this);
		update_enterprise_data_finish = (ImageButton) findViewById(R.id.update_enterprise_data_finish);
		update_enterprise_data_finish.setOnClickListener(this);
		contact_information = (EditText) findViewById(R.id.updata_enterprise_contact_information);
		Endterposition = (EditText) findViewById(R.id.endterposition);
		contact_name = (EditText) findViewById(R.id.contact_name);
		credit_code = (EditText) findViewById(R.id.credit_code);
		company_name = (EditText) findViewById(R.id.company_name);
		title = (TextView) findViewById(R.id.updata_enterprise_title);
		submit = (TextView) findViewById(R.id.enterprise_submit);
		submit.setOnClickListener(this);
		context=UpdataEnterpriseDataActivity.this;
		// The phone number appears only as a hint; the upload sends the SPFUtils value, not this
		// field's text, as both telphone and username.
		contact_information.setHint(SPFUtils.getUserTelePhone());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 点击back事件
		case R.id.update_enterprise_data_finish:
			if (getIntent().getStringExtra("name").equals("true")) {
				startActivity(new Intent(context, HomeActivity.class));
			} else {
				// Back in edit mode returns 0x03d1, a code apart from the 988 used after a
				// successful submit.
				setResult(0x03d1);
				finish();
			}
			break;
		// 点击提交
		case R.id.enterprise_submit:
			name = company_name.getText().toString().trim();
			contactname = contact_name.getText().toString().trim();
			code = credit_code.getText().toString().trim();
			position = Endterposition.getText().toString().trim();
			// Only the first empty field, in the order name, code, contact, position, is reported.
			// Example: with code and contact both blank, only the code prompt appears.
			if (name.length() == 0 || code.length() == 0 || contactname.length() == 0 || position.length() == 0) {
				if (name.length() == 0)
					T.showShort(context, "请输入公司名称");
				else if (code.length() == 0)
					T.showShort(context, "请输入统一的社会信用代码");
				else if (contactname.length() == 0)
					T.showShort(context, "请输入联系人姓名");
				else if (position.length() == 0)
					T.showShort(context, "请输入职位");
			} else {
				commit();
			}
			break;
		case R.id.remvoe_data_head_img:
			// Result arrives in onActivityResult under request code 0x07d3.
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, 0x07d3);
			break;
		}
	}
	
	private void commit(){
		DialogUtils.showDialog(context);
		// The upload blocks, so it runs off the main thread. Any exception thrown inside is
		// caught and reported as failure 0x0222, which closes the progress dialog.
		new Thread() {
			public void run() {
				try {
					multiUploadFile();
				} catch (Exception e) {
					handler.sendEmptyMessage(0x0222);
				}
			};
		}.start();
	}

	/**
	 * Blocking network call run from commit's thread. It sends seven UTF-8 text parts and one file
	 * part, imageFile.
	 */
	public void multiUploadFile() throws UnsupportedEncodingException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(MyURL.ENTERPRISE_DATA_UPDATA);
		MultipartEntity multipartEntity = new MultipartEntity();
		StringBody param1 = new StringBody(SPFUtils.getSessId(), Charset.forName("UTF-8"));
		multipartEntity.addPart("session_id", param1);
		StringBody param2 = new StringBody(name, Charset.forName("UTF-8"));
		multipartEntity.addPart("name", param2);
		StringBody param3 = new StringBody(code, Charset.forName("UTF-8"));
		multipartEntity.addPart("unicode", param3);
		StringBody param4 = new StringBody(contactname, Charset.forName("UTF-8"));
		multipartEntity.addPart("contactor", param4);
		StringBody param5 = new StringBody(position, Charset.forName("UTF-8"));
		multipartEntity.addPart("job", param5);
		StringBody param6 = new StringBody(SPFUtils.getUserTelePhone(), Charset.forName("UTF-8"));
		multipartEntity.addPart("telphone", param6);
		StringBody param7 = new StringBody(SPFUtils.getUserTelePhone(), Charset.forName("UTF-8"));
		multipartEntity.addPart("username", param7);

		ContentBody file=null;
		File fileImg;
		// Image order: the picked gallery path; else the stored head image unless it is null or
		// "null"; else the default copied by getFile. The default path is saved in imagePath so
		// later submits reuse it.
		if(imagePath==null){
			if("null".equals(SPFUtils.getHeadImg())||SPFUtils.getHeadImg()==null){
				File f = getFile("chjdefaultimg745135.png");
				imagePath=f.getAbsolutePath();
				fileImg=new File(imagePath);
			}else{
				fileImg=new File(SPFUtils.getHeadImg());
			}
		}else{
			fileImg=new File(imagePath);
		}
		file = new FileBody(fileImg);
		multipartEntity.addPart("imageFile", file);
		httpPost.setEntity(multipartEntity);
		HttpResponse response = null;
		// A transport error posts 0x0222 here.
		try {
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			handler.sendEmptyMessage(0x0222);
			e.printStackTrace();
		} catch (IOException e) {
			handler.sendEmptyMessage(0x0222);
			e.printStackTrace();
		}
		// Only status 200 counts as success; any other status, other 2xx codes included, posts
		// 0x0222.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			handler.sendEmptyMessage(0x0111);
			System.out.println("-->success");
		} else {
			handler.sendEmptyMessage(0x0222);
			System.out.println("-->failure");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or one without data leaves imagePath unchanged.
		if (resultCode == RESULT_OK && null != data) {
			if (requestCode == 0x07d3) {
				try {
					imagePath = getImagePath(data.getData());
					// wrap turns the plain path into a file-scheme URI that ImageLoader accepts;
					// the decoded bitmap replaces the head image preview.
					String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
					ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							remvoe_data_head_img.setImageBitmap(loadedImage);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Queries the MediaStore DATA column for the picked Uri and returns the first row's value as a
	 * filesystem path.
	 */
	private String getImagePath(Uri selectedImage) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String imagePath = cursor.getString(columnIndex);
		cursor.close();
		System.out.println("image path:" + imagePath);
		return imagePath;
	}
	
	/**
	 * Copies the raw resource personal_center_18 into a CHJData folder on external storage,
	 * creating the folder when absent. An existing file under 10000 bytes is deleted and copied
	 * again, so only a file of 10000 bytes or more is reused. Any exception returns null.
	 */
	private File getFile(String fileName) {
		try {
			String folder = Environment.getExternalStorageDirectory() + "/CHJData";
			String path = Environment.getExternalStorageDirectory() + "/CHJData/" + fileName;
			File file = new File(path);
			File fodlerFile = new File(folder);
			if (!fodlerFile.exists()) {
				fodlerFile.mkdirs();
			}
			if (file.exists()&&file.length() < 10000) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
				InputStream is = getResources().openRawResource(R.raw.personal_center_18);
				if (is == null) {
					file = null;
				} else {
					FileOutputStream fos = new FileOutputStream(file);
					int len = -1;
					byte[] bys = new byte[4096];
					// read returns -1 at end of stream; writing only len bytes keeps the last
					// partial chunk from adding buffer leftovers.
					while ((len = is.read(bys)) != -1) {
						fos.write(bys, 0, len);
					}
					fos.flush();
					fos.close();
					is.close();
				}
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
