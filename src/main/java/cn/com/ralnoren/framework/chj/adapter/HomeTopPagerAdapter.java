/*
 * Pages a list of ready-made ImageViews as a carousel, loading each page's image from the matching
 * carouselList entry when the page is instantiated. getItemPosition returns POSITION_NONE so that
 * notifyDataSetChanged rebuilds every page. A tap dispatches on the entry's type: rich-text
 * content, activity details, or an external link after a confirm dialog. In every case the target
 * is taken from the entry's id value.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.ActiveDetailsActivity;
import cn.com.ralnoren.framework.chj.activity.RichTextActivity;
import cn.com.ralnoren.framework.chj.constant.MyURL;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/** 
 * @see     首页头部viewpager适配器
 */
public class HomeTopPagerAdapter extends PagerAdapter {
	private Context context;
	private List<ImageView> vList;
	/**
	 * Read by the same index as vList, so it needs at least as many entries as vList has pages.
	 */
	List<Map<String,String>> carouselList;
	
	public HomeTopPagerAdapter(Context context,List<ImageView> vList,List<ImageView> dList,List<Map<String,String>> carouselList) {
		this.context = context;
		this.vList = vList;
		this.carouselList = carouselList;
		// If dList is given it must be non-empty; its first dot is marked as the focused page.
		if (dList!=null) {
			dList.get(0).setImageResource(R.drawable.home_dot_focus_11);
		}
	}
		
	@Override
	public int getCount() {
		// A null vList yields no pages.
		return vList!=null ? vList.size() : 0;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}	
	
	@Override
	public void destroyItem(ViewGroup container, final int position,Object object) {	
		((ViewPager) container).removeView((View) object);	
	}

	// 刷新后vList是新的ImageView，旧页一律重建
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * The ImageView added to the container is also the returned key, which isViewFromObject
	 * matches by identity and destroyItem removes. The click listener is reattached each time the
	 * page is instantiated.
	 */
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// 异步加载图片
		ImageLoader.getInstance().displayImage(MyURL.HEAD_URL + carouselList.get(position).get("url"), vList.get(position));
		((ViewPager) container).addView(vList.get(position));	
		// 设置点击监听
		vList.get(position).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 如果type=2跳转到内容显示页
				try {				
				// type "2" opens RichTextActivity, "0" opens ActiveDetailsActivity with flag 1,
				// and "1" asks before opening a browser. Any other type, or a missing type, does
				// nothing.
				if ("2".equals(carouselList.get(position).get("type"))) {
					context.startActivity(new Intent(context, RichTextActivity.class).putExtra("content", carouselList.get(position).get("id")));	
				}else if("0".equals(carouselList.get(position).get("type"))){	
				// 如果type=0跳转到活动详情
					context.startActivity(new Intent(context,ActiveDetailsActivity.class).putExtra("id", carouselList.get(position).get("id")).putExtra("flag", 1));
				}else if ("1".equals(carouselList.get(position).get("type"))) {
				// 如果type=1跳转到外部URL
				new AlertDialog.Builder(context)
				.setTitle("请选择")
				.setMessage("是否打开外部浏览器？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the link held in id (type_url) only when there is one.
						if (null != carouselList.get(position).get("id") && !"null".equals(carouselList.get(position).get("id"))) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(carouselList.get(position).get("id")));
							context.startActivity(intent);
						}
					}
				})
				.show();	
				}
				}catch (Exception e) {
					// Any exception raised while handling the tap is caught here and only printed,
					// so a bad entry cannot crash the carousel.
					System.out.println("REEOR--异常");
				}
			}
		});

		return vList.get(position);		
	}	
}
