/*
 * Confirmation screen whose only action is its back button, which sets result code 988 with an
 * empty Intent and finishes, so a caller that started it for a result sees 988 in
 * onActivityResult.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.R;

public class SubmitSucceedActivity extends BaseActivity {
	/**
	 * back按钮
	 */
	private ImageButton submit_succeed_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_succeed);
		intview();
	}

	// 加载控件
	private void intview() {
		submit_succeed_finish = (ImageButton) findViewById(R.id.submit_succeed_finish);
		submit_succeed_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent tent = new Intent();
				setResult(988, tent);
				finish();
			}
		});
	}

}
