/*
 * Static helpers that share no state. They convert dp to pixels and read the status bar height,
 * toggle the translucent status flag, and size a GridView or ListView to the full height of its
 * rows, so it can sit inside another scrolling container. They also measure and empty folders
 * recursively and check phone and email text with regexes. The grid helper calls dip2px for its
 * spacing, and the phone check reads its pattern from UpAndLower.
 */
package cn.com.ralnoren.framework.chj.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * 常用工具方法
 */
public class Tools {

	/**
	 * 状态栏高度(px)
	 */
	public static int getStatusHeight(Activity activity) {
		// getIdentifier returns 0 when the platform has no such dimen, and then 0 is returned
		// instead of a lookup.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds half up for positive values: 3dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, so 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 设置透明状态栏(4.4及以上)
	 */
	public static void setTranslucentStatus(Context context, boolean on) {
		// The context must be an Activity, since anything else fails this cast with
		// ClassCastException.
		Window win = ((Activity) context).getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 按所有行的高度设置GridView的高度，spacing(dp)加在总高度上
	 */
	public static void setGridViewHeightBasedOnChildren(Context context, GridView gridView, int numColumns,
			int spacing) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before the first layout the width is 0, so the screen width is used instead.
		int width = gridView.getWidth() > 0 ? gridView.getWidth()
				: context.getResources().getDisplayMetrics().widthPixels;
		// numColumns must be positive, because zero throws ArithmeticException here.
		int widthSpec = MeasureSpec.makeMeasureSpec(width / numColumns, MeasureSpec.EXACTLY);
		int totalHeight = 0;
		int rowHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, gridView);
			item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			// A row closes after every numColumns items or at the last item and adds its tallest
			// cell: 5 items in 2 columns close rows at i = 1, 3 and 4, so three row heights are
			// summed.
			if ((i + 1) % numColumns == 0 || i == adapter.getCount() - 1) {
				totalHeight += rowHeight;
				rowHeight = 0;
			}
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// The spacing is converted from dp and added once, not once per row.
		params.height = totalHeight + dip2px(context, spacing);
		gridView.setLayoutParams(params);
	}

	/**
	 * 按所有行的高度设置ListView的高度(用于ScrollView中的ListView)
	 * 
	 * @param widthMode
	 *            测量子项宽度的模式，如MeasureSpec.EXACTLY
	 * @param withDivider
	 *            是否加上分隔线的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int widthMode, boolean withDivider) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() > 0 ? listView.getWidth()
				: listView.getResources().getDisplayMetrics().widthPixels;
		int widthSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		// n rows have n - 1 dividers between them, and an empty adapter gives height 0.
		if (withDivider && adapter.getCount() > 0) {
			totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * 文件夹大小(字节)，不存在时为0
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles returns null for a plain file or a missing path, so a file reports its own
			// length and a missing path 0.
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * 删除文件夹下的所有文件，保留文件夹本身
	 */
	public static void cleanCustomCache(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// The directory is emptied first because File.delete does not remove a directory that
			// still has entries.
			if (f.isDirectory()) {
				cleanCustomCache(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	/**
	 * 大陆手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// For example 13812345678 matches, while 12812345678 fails because the second digit must
		// be 3 to 9.
		return mobiles != null && mobiles.matches(UpAndLower.regex);
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}
}
