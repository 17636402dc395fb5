/*
 * Shows an HTML string passed in the intent extra "content" in a TextView, with its images placed
 * inline. loadData checks the network, then parses the HTML on a new thread, passing this activity
 * as the image getter. The result is stored in sp, and an empty message to handler makes the UI
 * thread show it. getDrawable is called for each image during that parse. It keeps a copy of each
 * image in a CHJData folder on external storage, scales it to the screen width, and falls back to
 * the defect drawable on any error.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图文混合显示 
 */
public class RichTextActivity extends BaseActivity implements Html.ImageGetter{

	private TextView tv;  
	private Bitmap bitmap;
	private Spanned sp;
	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch tv. The message's what value is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			tv.setText(sp);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rich_text);

		tv = (TextView) findViewById(R.id.rich_textview);
		loadData();
	}
	// 重新加载  
	public void loadAfreshClick(View v) {
		loadData();
	}
	private void loadData() {
		if(isNetAvailable()){
			tv.setVisibility(View.VISIBLE);
			// Only a non-empty extra that is not the literal text "null" starts a parse; otherwise
			// tv is left as it is.
			if(!TextUtils.isEmpty(getIntent().getStringExtra("content")) && !"null".equals(getIntent().getStringExtra("content"))){
				// 解析HTML  
				new Thread(){
					@Override
					public void run() {
						String results = getIntent().getStringExtra("content");
						if(results!=null){
							// Html.fromHtml calls getDrawable once per image and waits for it, so
							// downloads run on this worker thread and not on the UI thread.
							sp = Html.fromHtml(results, RichTextActivity.this, null);
							handler.sendEmptyMessage(1);
						}
					}
				}.start();
			}
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			// The field holds only the most recently decoded image, so only that bitmap is
			// recycled here.
			bitmap.recycle();
		}
		bitmap = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
	public void richTextClick(View v) {
		finish();
	}
	@Override
	public Drawable getDrawable(String source) {  
		Drawable d = null;
		// The placeholder is decoded first so that the catch blocks can return it after any
		// exception or out-of-memory error.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defect);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    int width = wm.getDefaultDisplay().getWidth();    
	    try{
	    	float contentWidth = width;  
	    	if(source != null){
	    		// Cache name is the text after the last slash: "img/pic.png" gives "pic.png". With
	    		// no slash, lastIndexOf gives -1 and the whole source is used.
	    		String fileName = source.substring(source.lastIndexOf("/") + 1,source.length());
				String folder = Environment.getExternalStorageDirectory()+"/CHJData";
				String path = Environment.getExternalStorageDirectory()+"/CHJData/"+fileName;
				File file = new File(path); // 本地是否存在
				File fodlerFile = new File(folder);
				if (!fodlerFile.exists()) {
					fodlerFile.mkdirs(); // 创建文件夹
				}
				// A cached file under 10000 bytes counts as bad and is deleted so it is fetched
				// again.
				if(file.exists() && file.length() < 10000){  // 文件过小则删除
					file.delete();
				}

				if(!file.exists()){ // 不存在 从链接取 并存储到SD卡 
					// Creates the empty target file before the download starts.
					file.createNewFile(); 
					InputStream is1 = HttpUtils.getInputStreamURLConnectionGet(source);
					// 先写到.part，下载完整才改名为缓存文件；中途断开不会留下半张图被以后一直使用
					File part = new File(path + ".part");
					FileOutputStream fos = new FileOutputStream(part);
					byte[] bys = new byte[1024 * 4];
					while (true) {
						int len = is1.read(bys);
						if (len == -1) {
							break;
						}
						fos.write(bys, 0, len);
					}
					fos.flush();
					fos.close();
					is1.close();
					part.renameTo(file);
				}
			
				// If the download is still under 10000 bytes it is deleted, so length becomes 0
				// and the branch below fetches the image straight from the URL without caching it.
				if(file.length()<10000){ // 文件过小则删除
					file.delete();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 halves width and height, giving a quarter of the pixels. It is
				// used for files over 500000 bytes and for the direct URL fetch.
				options.inSampleSize = 2;

				if(file.getAbsolutePath()==null || file.length()==0){
					InputStream is = (InputStream) new URL(source).getContent();  
					bitmap = BitmapFactory.decodeStream(is,null,options);
					d = new BitmapDrawable(bitmap);
					is.close();
				}else{
					if(file.length()>500000){ // 如果图片大，则压缩
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
					}else{
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					}
					d = new BitmapDrawable(bitmap);
				}
				// Scale factor fits the image to the screen width. For example, a 1080 px screen
				// and a 540 px wide image give w = 2.0, so the bounds become 1080 wide and twice
				// the intrinsic height.
				float w = contentWidth / d.getIntrinsicWidth();
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * w), (int) (d.getIntrinsicHeight() * w));  
	    	}
		}catch(Exception e){
			d = new BitmapDrawable(bmp);  
		}catch(OutOfMemoryError e){
			d = new BitmapDrawable(bmp);  
		}
	    // Returns null when source is null, because d is never assigned in that case.
	    return d;  
	}  
}
