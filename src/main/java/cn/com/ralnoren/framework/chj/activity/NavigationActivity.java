/*
 * Shows one of two fragments, a map fragment and a garden-plan fragment, in a shared container and
 * switches between them from two image buttons. onCreate reuses fragments that the fragment
 * manager restored under the tags "f1" and "f2", adds any that are not yet attached, then hides
 * the garden fragment. navigationClick hides one fragment, shows the other through showFragment
 * and swaps the button images. Each hide or show runs in its own committed transaction. The tag
 * array and the fragment array share indices, so index 0 is the map and index 1 the garden plan.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.BaiduMapFragment;
import cn.com.ralnoren.framework.chj.fragment.GardenPlanFragment;

public class NavigationActivity extends BaseActivity {

    private ImageButton pathBtn, gardenBtn;
    /**
     * Indices match fragmentArray: each fragment is added and looked up under the tag at the same
     * position.
     */
    private String[] fragmentTag = {"f1", "f2"};
    private Fragment fragmentArray[];

    private BaiduMapFragment fragmentMap;
    private GardenPlanFragment fragmentGarden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        pathBtn = (ImageButton) findViewById(R.id.navigation_path_btn);
        gardenBtn = (ImageButton) findViewById(R.id.navigation_garden_btn);

        fragmentArray = new Fragment[2];
        fragmentMap = new BaiduMapFragment();
        fragmentGarden = new GardenPlanFragment();
        // Re-created (after a rotation, say): the manager has restored both fragments under their
        // tags; those are the ones to keep and toggle, and they are not added a second time.
        if (getFragmentManager().findFragmentByTag(fragmentTag[0]) instanceof BaiduMapFragment) {
            fragmentMap = (BaiduMapFragment) getFragmentManager().findFragmentByTag(fragmentTag[0]);
        }
        if (getFragmentManager().findFragmentByTag(fragmentTag[1]) instanceof GardenPlanFragment) {
            fragmentGarden = (GardenPlanFragment) getFragmentManager().findFragmentByTag(fragmentTag[1]);
        }
        fragmentArray[0] = fragmentMap;
        fragmentArray[1] = fragmentGarden;
        // Each fragment not yet attached gets its own transaction that adds it to the container
        // under its tag, so a restored fragment is not added again.
        for (int i = 0; i < fragmentArray.length; i++) {
            FragmentManager fm = getFragmentManager();
            if (fragmentArray[i].isAdded()) {
                continue;
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.navigation_fragment, fragmentArray[i], fragmentTag[i]);
            ft.commit();
        }

        hideFragment(fragmentGarden);
        // A restored map may be the hidden one; the buttons start on the map again.
        if (fragmentMap.isAdded()) {
            showFragment(fragmentMap, fragmentTag[0]);
        }
    }

    //广场导航onclickEvent
    public void navigationClick(View view) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (view.getId()) {
            case R.id.navigation_back_btn:
                finish();
                break;
            case R.id.navigation_path_btn:
                hideFragment(fragmentGarden);
                showFragment(fragmentMap, fragmentTag[0]);
                setSelectBtn(pathBtn, gardenBtn);
                break;
            case R.id.navigation_garden_btn:
                hideFragment(fragmentMap);
                showFragment(fragmentGarden, fragmentTag[1]);
                setDefaultBtn(pathBtn, gardenBtn);
                break;
            default:
                break;
        }
        ft.commit();
    }

    //隐藏碎片
    private void hideFragment(Fragment f) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only a visible fragment is hidden; the transaction is committed either way, and is empty
        // if nothing changed.
        if (!f.isHidden()) {
            ft.hide(f);
        }
        ft.commit();
    }

    //显示碎片
    private void showFragment(Fragment f, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adding under the tag when the fragment is not yet attached keeps it findable by
        // findFragmentByTag when the activity is re-created.
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(R.id.navigation_fragment, f, tag);
            ft.show(f);
        }
        ft.commit();
    }

    /**
     * With the map selected, the first button gets navigation_white_03 and the second
     * navigation_blue_04; setDefaultBtn sets the opposite pair for the garden view.
     */
    private void setSelectBtn(ImageButton btn, ImageButton notBtn) {
        btn.setImageResource(R.drawable.navigation_white_03);
        notBtn.setImageResource(R.drawable.navigation_blue_04);
    }

    private void setDefaultBtn(ImageButton btn, ImageButton notBtn) {
        btn.setImageResource(R.drawable.navigation_blue_03);
        notBtn.setImageResource(R.drawable.navigation_white_04);
    }

}
