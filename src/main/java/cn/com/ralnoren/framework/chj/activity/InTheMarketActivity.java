/*
 * Shows two pages in a ViewPager, a PolicyFragment and an OrganizationFragment, which the user
 * switches with two header buttons or by swiping. A button click recolors both buttons and scrolls
 * the pager. When the pager starts settling, onPageScrollStateChanged slides a half-screen-wide
 * indicator under the chosen tab, and currenttab records where the indicator last sat. On KitKat
 * and later the status bar is made translucent and tinted.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.MyApplication;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.OrganizationFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyFragment;
import cn.com.ralnoren.framework.chj.lib.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 成果入市主页界面
 */
public class InTheMarketActivity extends FragmentActivity implements OnClickListener, OnPageChangeListener {

    private Button InstitutionsBtn;// 机构
    private Button ServiceBtn;// 服务

    private ViewPager mViewPager;
    /**
     * Each fragment is created once in initView and kept here, and the adapter hands out these
     * same instances.
     */
    private List<Fragment> fragmentList;
    private PolicyFragment InstitutionsFragment;// 机构Fragment
    private OrganizationFragment OrganizationFragment;// 服务Fragment

    private ImageView imageviewOvertab;
    private int screenWidth;
    /**
     * Index of the tab the indicator last moved to. It is -1 until the first settle, so on a
     * 1080-pixel screen the first animation starts at x = -540.
     */
    private int currenttab = -1;

    private ImageButton market_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because window features must be
        // set before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        MyApplication.getInstance().addActivity(this);
        // The translucent status bar and the tint view are set up only on KitKat or later, where
        // FLAG_TRANSLUCENT_STATUS exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_color);
        }
        setContentView(R.layout.activity_in_the_market);
        initView();

    }

    /**
     * 初始化界面
     */
    private void initView() {

        market_finish = (ImageButton) this.findViewById(R.id.market_finish);
        market_finish.setOnClickListener(this);

        InstitutionsBtn = (Button) this
                .findViewById(R.id.in_the_market_institutions); // 机构按钮
        ServiceBtn = (Button) this.findViewById(R.id.in_the_market_service); // 服务按钮

        imageviewOvertab = (ImageView) this
                .findViewById(R.id.in_the_market_overtab); // 滑动条

        mViewPager = (ViewPager) this.findViewById(R.id.in_the_market_viewpager); // 页面配置器
        InstitutionsBtn.setOnClickListener(this);
        ServiceBtn.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        // The order of this list is the page order. Index 0 is the institutions page and index 1
        // is the service page, matching the indices used in onClick and imageMove.
        fragmentList = new ArrayList<Fragment>();
        InstitutionsFragment = new PolicyFragment();
        OrganizationFragment = new OrganizationFragment();
        fragmentList.add(InstitutionsFragment);
        fragmentList.add(OrganizationFragment);

        // 屏幕宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        // The indicator is half the screen wide and 2 pixels tall, so on a 1080-pixel screen it
        // spans 540 pixels, the width of one tab.
        int wid = screenWidth / 2;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                wid, 2);
        InstitutionsBtn.measure(MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED); // 通知控件,去测量自己,我要什么样貌
        imageviewOvertab.setLayoutParams(linearParams);

        // The adapter is set only after fragmentList is filled, because getCount and getItem read
        // from that list.
        mViewPager.setAdapter(new MyFrageStatePagerAdapter(
                getSupportFragmentManager()));

    }

    /**
     * 滑动条移动以及按钮位置更改
     */
    private void imageMove(int moveToTab) {
        // Any index other than 0 or 1 leaves the button colors unchanged but still runs the
        // animation.
        switch (moveToTab) {
            case 0:
                setBtnStyle(InstitutionsBtn, ServiceBtn);
                break;
            case 1:
                setBtnStyle(ServiceBtn, InstitutionsBtn);
                break;

            default:
                break;
        }
        // Each position is the tab index times half the width. Moving from tab 0 to tab 1 on a
        // 1080-pixel screen animates x from 0 to 540.
        int startPosition = (currenttab * (screenWidth / 2));
        int movetoPosition = (moveToTab * (screenWidth / 2));
        TranslateAnimation translateAnimation = new TranslateAnimation(
                startPosition, movetoPosition, 0, 0);
        // fillAfter keeps the indicator at its end offset after the 100 ms animation, because its
        // layout position never changes. The next animation starts from the offset computed from
        // currenttab.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(100);
        imageviewOvertab.startAnimation(translateAnimation);
    }

    /**
     * ViewPager切换
     */
    private void changeView(int desTab) {
        // A smooth scroll passes the pager through SCROLL_STATE_SETTLING, and that state is what
        // moves the indicator.
        mViewPager.setCurrentItem(desTab, true);
    }

    /**
     * 按钮内容选中状态
     *
     * @param btn    选中btn
     * @param notBtn 未选中btn
     */
    private void setBtnStyle(Button btn, Button notBtn) {
        btn.setTextColor(getResources().getColor(R.color.class_title_color));
        notBtn.setTextColor(getResources().getColor(
                R.color.class_title_not_color));
    }

    @Override
    public void onClick(View v) {
        // The buttons are recolored right away. The indicator follows only once the pager settles,
        // and imageMove then applies the same colors again.
        switch (v.getId()) {
            case R.id.market_finish:
                finish();
                break;
            case R.id.in_the_market_institutions:
                setBtnStyle(InstitutionsBtn, ServiceBtn);
                changeView(0);
                break;
            case R.id.in_the_market_service:
                setBtnStyle(ServiceBtn, InstitutionsBtn);
                changeView(1);
                break;
            default:
                break;
        }
    }

    /**
     * 沉浸式状态栏
     *
     * @param on 是否开启
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit is set or cleared, and all other window flags are kept.
        // The change takes effect only when it is written back through setAttributes.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 界面销毁 释放内存
     */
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
        market_finish = null;
        setContentView(R.layout.activity_null);
        System.gc();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Page selection is not handled here. The indicator moves only on scroll-state changes.
     */
    @Override
    public void onPageSelected(int position) {
    }

    /**
     * ViewPager滑动监听
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Once the pager is settling, getCurrentItem already reports the target page. The
        // currenttab check skips the animation when a swipe snaps back to the page it started on.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem != currenttab) {
                imageMove(mViewPager.getCurrentItem());
                currenttab = mViewPager.getCurrentItem();
            }
        }
    }

    /**
     * Serves the prebuilt fragments by index, so the pager has pages 0 and 1.
     */
    private class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }

}
