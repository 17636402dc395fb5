/*
 * Hosts two fragments in a ViewPager under a pair of tab buttons and a thin indicator bar that
 * slides beneath them. A button click recolors the buttons and pages to its tab. When the pager
 * settles on a different page, imageMove recolors again and animates the bar from the old tab to
 * the new one, and currenttab records the tab the bar now sits under. On KitKat and later the
 * status bar is made translucent and tinted.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.ALiAcceptFragment;
import cn.com.ralnoren.framework.chj.fragment.ALiStationFragment;
import cn.com.ralnoren.framework.chj.lib.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 阿里云界面
 */
public class AliCloudActivity extends FragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    private Button InstitutionsBtn;
    private Button ServiceBtn;
    private ViewPager mViewPager;
    private List<Fragment> fragmentList;
    private ALiStationFragment InstitutionsFragment;
    private ALiAcceptFragment OrganizationFragment;
    private ImageView imageviewOvertab;
    /**
     * Index of the tab the indicator bar last moved to; it is -1 until the pager first settles, so
     * the first settle always counts as a change.
     */
    private int currenttab = -1;
    /**
     * Screen width in pixels; each tab and the indicator bar span half of it.
     */
    private int screenWidth;
    private ImageButton eventl_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this activity with the application object before any layout is set.
        MyApplication.getInstance().addActivity(this);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, which is why the version check and the
        // @TargetApi on setTranslucentStatus are needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_color);
        }
        setContentView(R.layout.activity_ali_cloud);
        initView();
    }

    private void initView() {
        eventl_finish = (ImageButton) findViewById(R.id.ali_cloud_back_btn);
        eventl_finish.setOnClickListener(this);
        InstitutionsBtn = (Button) findViewById(R.id.ali_cloud_institutions);
        ServiceBtn = (Button) findViewById(R.id.ali_cloud_service);
        imageviewOvertab = (ImageView) findViewById(R.id.ali_cloud_overtab);
        mViewPager = (ViewPager) findViewById(R.id.ali_cloud_viewpager);

        InstitutionsBtn.setOnClickListener(this);
        ServiceBtn.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);

        fragmentList = new ArrayList<Fragment>();
        InstitutionsFragment = new ALiStationFragment();
        OrganizationFragment = new ALiAcceptFragment();
        // Order in fragmentList fixes the page index: 0 is the station fragment, matched to
        // InstitutionsBtn, and 1 is the accept fragment, matched to ServiceBtn.
        fragmentList.add(InstitutionsFragment);
        fragmentList.add(OrganizationFragment);
        screenWidth = getResources().getDisplayMetrics().widthPixels; //获取屏幕宽度

        InstitutionsBtn.measure(0, 0);
        // The bar is half the screen wide and 2 px tall, so it covers one of the two tabs.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, 2);
        imageviewOvertab.setLayoutParams(params);
        // The adapter reads fragmentList, so the list must be filled before the adapter is set.
        mViewPager.setAdapter(new MyFrageStatePagerAdapter(
                getSupportFragmentManager()));
    }

    /**
     * 动画
     *
     * @param moveToTab
     */
    private void imageMove(int moveToTab) {
        // Only tabs 0 and 1 have colors; any other value leaves the buttons unchanged.
        switch (moveToTab) {//设置按钮的颜色
            case 0:
                setBtnStyle(InstitutionsBtn, ServiceBtn);
                break;
            case 1:
                setBtnStyle(ServiceBtn, InstitutionsBtn);
                break;
        }
        // Positions are pixel offsets from the left edge. With a 1080 px screen, moving from tab 0
        // to tab 1 slides the bar from 0 to 540.
        int startPosition = currenttab * (screenWidth / 2);
        int movetoPosition = moveToTab * (screenWidth / 2);
        TranslateAnimation translateAnimation = new TranslateAnimation(startPosition, movetoPosition, 0, 0);
        // fillAfter keeps the bar at its end position because the animation does not move the
        // view's layout; the next move starts from currenttab to match.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(100);
        imageviewOvertab.startAnimation(translateAnimation);
    }

    /**
     * 切换Fragment
     *
     * @param desTab
     */
    private void changeView(int desTab) {
        mViewPager.setCurrentItem(desTab, true);
    }

    /**
     * 设置按钮颜色
     *
     * @param isTouchBtn
     * @param outTouchBtn
     */
    private void setBtnStyle(Button isTouchBtn, Button outTouchBtn) {
        // The first button gets the selected color and the second gets the unselected one.
        isTouchBtn.setTextColor(getResources().getColor(R.color.class_title_color));
        outTouchBtn.setTextColor(getResources().getColor(R.color.class_title_not_color));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {//按下按钮监听
            case R.id.ali_cloud_back_btn:
                this.finish();
                break;
            case R.id.ali_cloud_institutions:
                // The buttons are recolored at once; the bar moves only later, when the pager
                // settles.
                setBtnStyle(InstitutionsBtn, ServiceBtn);
                changeView(0);
                break;
            case R.id.ali_cloud_service:
                setBtnStyle(ServiceBtn, InstitutionsBtn);
                changeView(1);
                break;
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent bit and AND with its complement clears it, leaving the other
            // window flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InstitutionsBtn = null;
        ServiceBtn = null;
        mViewPager = null;
        fragmentList = null;
        InstitutionsFragment = null;
        OrganizationFragment = null;
        imageviewOvertab = null;
        eventl_finish = null;
        setContentView(R.layout.activity_null);
        System.gc();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Reacting only to SETTLING moves the bar once per page change, whether the change comes
        // from a swipe or from setCurrentItem.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            int currentItem = mViewPager.getCurrentItem();//获取当前tab
            if (currentItem != currenttab) {//判断是否切换了View
                imageMove(mViewPager.getCurrentItem());
                currenttab = mViewPager.getCurrentItem();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The indicator and button colors are driven from onPageScrollStateChanged, so this callback
     * does nothing.
     */
    @Override
    public void onPageSelected(int position) {

    }

    private class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances each time, taken from fragmentList by position.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
