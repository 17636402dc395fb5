/*
 * Shows a single zoomable image inside a one-page ViewPager; an inline PagerAdapter creates the
 * page view and removes it when the pager discards it.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.view.ZoomImageView;

/**
 * 园区平面图：一页可缩放的平面图图片
 */
public class GardenPlanFragment extends Fragment {
	private Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept as the context used to build the page view.
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_garden_plan, null);
		ViewPager viewPager = (ViewPager) v.findViewById(R.id.garden_plan_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each call decodes the drawable into a new bitmap and adds a new view, which also
				// serves as the page's key object.
				ZoomImageView imageView = new ZoomImageView(context);
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.plan_garden));
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// An identity check works because instantiateItem returns the view itself as the
				// key.
				return view == object;
			}
		});
		return v;
	}
}
