package cn.com.ralnoren.framework.chj.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的 GridView
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * An empty grid counts as at top, so it can still be refreshed. Comparing against the top
	 * padding means a partly hidden first row blocks the pull.
	 */
	@Override
	public boolean canPullDown() {
		// 没有数据或第一项完整露出
		return getCount() == 0 || getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	/**
	 * The height minus the bottom padding is the visible bottom edge. A last row reaching under
	 * the padding blocks pull-up.
	 */
	@Override
	public boolean canPullUp() {
		// 没有数据或最后一项完整露出
		int n = getChildCount();
		return getCount() == 0 || n == 0 || (getLastVisiblePosition() == getCount() - 1
				&& getChildAt(n - 1).getBottom() <= getHeight() - getPaddingBottom());
	}
}
