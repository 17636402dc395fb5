/*
 * Menu screen whose buttons, all routed through makerClick, open other screens; two of them reuse
 * AnnouncementDetailsActivity, passing a title and a flag extra.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.ralnoren.framework.chj.R;

public class MakerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maker);
    }

    public void makerClick(View v) {
        // An intent is built for each known button id. The back button finishes the screen
        // instead, and unknown ids leave the intent null, so no screen starts.
        Intent it = null;
        switch (v.getId()) {
            case R.id.maker_back_btn:
                finish();
                break;
            case R.id.maker_alicloud_btn:
                it = new Intent(this, AliCloudActivity.class);
                break;
            case R.id.maker_college_btn:
                // Flags 103 and 104 are passed on to AnnouncementDetailsActivity, together with
                // the title text to display.
                it = new Intent(this, AnnouncementDetailsActivity.class).putExtra("title", "黑马学院").putExtra("flag", 103);
                break;
            case R.id.maker_open_day_btn:
                it = new Intent(this, AnnouncementDetailsActivity.class).putExtra("title", "黑马城市运动会").putExtra("flag", 104);
                break;
            case R.id.maker_road_show_btn:
                it = new Intent(this, DarkHorseActivity.class);
                break;
            default:
                break;
        }
        if (it != null) {
            startActivity(it);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.activity_null);
        System.gc();
    }

}
