/*
 * Hosts four tab fragments in one container and switches between them with a radio group. The home
 * fragment is added at start; each other fragment is added the first time its tab is picked, then
 * hidden and shown rather than replaced. The back key has to be pressed twice within two seconds
 * to end the app.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.FinancialFragment;
import cn.com.ralnoren.framework.chj.fragment.HomeFragment;
import cn.com.ralnoren.framework.chj.fragment.MyFragment;
import cn.com.ralnoren.framework.chj.fragment.ScienceFragment;
import cn.com.ralnoren.framework.chj.utils.T;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页页面
 * 
 */
public class HomeActivity extends BaseActivity {

	private RadioGroup radioGroup;

	private HomeFragment fragmentHome;
	private ScienceFragment fragmentScience;
	private FinancialFragment fragmentFinancial;
	private MyFragment fragmentMy;

	private Fragment[] fragmentArray;
	/**
	 * Tags f1 to f4 line up with fragmentArray indexes 0 to 3 and with the tags passed to
	 * showFragment.
	 */
	private String [] fragmentTag = new String[]{ "f1", "f2", "f3", "f4"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		setView();
	}

	private void hideFragment(Fragment f1, Fragment f2, Fragment f3) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.hide(f1);
		fragmentTransaction.hide(f2);
		fragmentTransaction.hide(f3);
		fragmentTransaction.commit();
	}

	private void showFragment(Fragment f, String tag) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Adding a fragment that is already added throws, so only the first visit to a tab adds it
		// under its tag; later visits just show it.
		if (f.isAdded()) {
			fragmentTransaction.show(f);
		} else {
			fragmentTransaction.add(R.id.home_fragment, f, tag);
			fragmentTransaction.show(f);
		}
		fragmentTransaction.commit();
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.home_radiogroup);
		fragmentHome = new HomeFragment();
		fragmentScience = new ScienceFragment();
		fragmentFinancial = new FinancialFragment();
		fragmentMy = new MyFragment();
		fragmentArray = new Fragment[4];
		fragmentArray[0] = fragmentHome;
		fragmentArray[1] = fragmentScience;
		fragmentArray[2] = fragmentFinancial;
		fragmentArray[3] = fragmentMy;
	}

	private void setView() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Only the home fragment is added here; the other three stay unattached until their tab is
		// chosen.
		fragmentTransaction.add(R.id.home_fragment, fragmentArray[0], fragmentTag[0]);
		fragmentTransaction.commit();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				switch (checkedId) {
				// Each case hides exactly the three other fragments, in varying order, before
				// showing its own.
				case R.id.home_radio1:
					// 隐藏其余页面
					hideFragment(fragmentScience, fragmentFinancial, fragmentMy);
					// 显示首页
					showFragment(fragmentHome, "f1");
					break;
				case R.id.home_radio2:
					hideFragment(fragmentHome, fragmentFinancial, fragmentMy);
					showFragment(fragmentScience, "f2");
					break;
				case R.id.home_radio3:
					hideFragment(fragmentHome, fragmentMy, fragmentScience);
					showFragment(fragmentFinancial, "f3");
					break;
				case R.id.home_radio4:
					hideFragment(fragmentHome, fragmentFinancial, fragmentScience);
					showFragment(fragmentMy, "f4");
					break;
				}
				fragmentTransaction.commit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		radioGroup = null;
		fragmentHome = null;
		fragmentScience = null;
		fragmentFinancial = null;
		fragmentMy = null;
		fragmentArray = null;
		fragmentTag = null;
		setContentView(R.layout.activity_null);
		System.gc();
	}
	
	/**
	 * Set by the first back press and cleared by a timer two seconds later; a second press while
	 * it is set ends the app.
	 */
	private boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;

	}

	private void exit() {
		if (!isExit) {
			isExit = true;
			T.showLong(this, "再按一次退出应用");
			// The reset runs on the Timer's own thread: presses at 0 s and 1.5 s exit, while
			// presses at 0 s and 2.5 s show the warning again.
			new Timer().schedule(new TimerTask() {
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// Killing the process after MyApplication.getInstance().exit() ends the app even if
			// other activities or threads remain.
			MyApplication.getInstance().exit();
			Process.killProcess(Process.myPid());
		}
	}
}
