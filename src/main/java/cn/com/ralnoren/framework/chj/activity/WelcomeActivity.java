/*
 * Shows a full-screen splash without a title bar, and on API 19 and later makes the status bar
 * translucent. It registers itself with MyApplication and then waits one second on a worker thread
 * before starting RotatingDiskActivity. The back key is consumed so the wait cannot be skipped or
 * cancelled that way.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;

/**
 * 欢迎页：显示一秒后跳转到 RotatingDiskActivity，并屏蔽返回键
 */
public class WelcomeActivity extends Activity
{
    
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        
        // 经典的闪屏，欢迎屏
        MyApplication.getInstance().addActivity(this);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), which is why it sits behind
        // the version check and the InlinedApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                try
                {
                    
                    // The sleep runs on a worker thread so the layout can draw meanwhile. This
                    // activity is not finished afterwards, so it stays on the back stack under
                    // RotatingDiskActivity.
                    sleep(1000);
                    startActivity(new Intent(WelcomeActivity.this, RotatingDiskActivity.class));
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                
            }
            
        }.start();
    }
    
    protected void onDestroy()
    {
        super.onDestroy();
        // Swaps in an empty layout and requests garbage collection while the activity is torn
        // down.
        setContentView(R.layout.activity_null);
        System.gc();
    };
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 让按钮失效
            return true;
        }
        // Keys other than back return false, reporting them as unhandled.
        return false;
    }
    
}
