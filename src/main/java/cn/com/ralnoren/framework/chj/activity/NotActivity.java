/*
 * Shows a fixed layout whose title comes from the "title" intent extra and closes from its back
 * handler; on destroy it swaps to an empty layout and calls System.gc().
 */
package cn.com.ralnoren.framework.chj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;

public class NotActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not);
        TextView title = (TextView) findViewById(R.id.not_title_text);
        title.setText(getIntent().getStringExtra("title"));
    }

    public void notbackClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.activity_null);
        System.gc();
    }
}
