package cn.com.ralnoren.framework.chj.refresh;

/**
 * PullToRefreshLayout 的内容控件：告诉它现在能不能下拉（已到顶部）或上拉（已到底部）
 */
public interface Pullable {
	/**
	 * True when the content is at its top, so a downward drag pulls the header instead of
	 * scrolling.
	 */
	boolean canPullDown();

	/**
	 * True when the content is at its bottom, so an upward drag pulls the footer instead of
	 * scrolling.
	 */
	boolean canPullUp();
}
