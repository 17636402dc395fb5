/*
 * Acts as a launcher screen built on a rotating disk split into eight parts. A click on a part
 * opens the matching feature screen. The image button and goHomeClick both open HomeActivity. Back
 * exits the whole app through MyApplication and then kills the process. The activity registers
 * itself with MyApplication so that this exit can finish it.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.view.RotateView;

public class RotatingDiskActivity extends Activity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rotating_disk);
		
		MyApplication.getInstance().addActivity(this);
		
		// The translucent status bar flag is applied only on KitKat and newer.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		RotateView rotatView = (RotateView) findViewById(R.id.myRotatView);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.img_btn);
		rotatView.setRotatDrawableResource(R.drawable.rotating_disk);
		
		// The trailing 8 is passed with the listener. Positions 0 to 7 each map to a screen; any
		// other position leaves it null, so nothing is started.
		rotatView.setOnPartClickListener(new RotateView.OnPartClickListener() {
			@Override
			public void onPartClick(int postion) {
				Intent it = null;
				switch (postion) {
					case 0: // 导航
						it = new Intent(RotatingDiskActivity.this, NavigationActivity.class);
						break;
					case 1: // 融资平台
						it = new Intent(RotatingDiskActivity.this, FinancingtTerraceActivity.class);
						break;
					case 2: // 创领活动
						it = new Intent(RotatingDiskActivity.this, ActiveActivity.class);
						break;
					case 3: // 创客学堂
						it = new Intent(RotatingDiskActivity.this, MakerActivity.class);
						break;
					case 4: // 政策法规
						it = new Intent(RotatingDiskActivity.this, NewPolicyActivity.class);
						break;
					case 5: // 知产保托
						it = new Intent(RotatingDiskActivity.this, IntellPropertyTrustActivity.class).putExtra("title", getString(R.string.intell_property_trust));
						break;
					case 6: // 空间
						// Cases 6 and 7 open the same NotActivity and differ only in the "title"
						// extra.
						it = new Intent(RotatingDiskActivity.this, NotActivity.class).putExtra("title", "空间");
						break;
					case 7: // 创客社区
						it = new Intent(RotatingDiskActivity.this, NotActivity.class).putExtra("title", "创客社区");					
						break;
					default:
						break;
				}
				if (it != null) {
					startActivity(it);
				}

			}
		}, 8);
		
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RotatingDiskActivity.this,HomeActivity.class));
			}
		});

	}
	public void goHomeClick(View v) {
		startActivity(new Intent(this,HomeActivity.class));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destroy, the content view is swapped for an empty layout before a collection is
		// requested.
		setContentView(R.layout.activity_null);
		System.gc();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Every key returns false without calling super. Only back triggers the exit path.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Exit APP on back key
			MyApplication.getInstance().exit();
			android.os.Process.killProcess(android.os.Process.myPid()); // Kill process to kill all threads
		}
		return false;
	}
}
