package cn.com.ralnoren.framework.chj.refresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;

/**
 * 下拉刷新、上拉加载的容器。三个子控件依次为：头部（refresh_head）、内容（实现 Pullable 的
 * PullableListView / PullableGridView / PullableScrollView）、底部（load_more）。
 * 内容已到顶部时向下拉，拉过头部高度后松手调用 onRefresh；内容已到底部时向上拉，拉过底部高度后
 * 松手调用 onLoadMore。手指移动距离的一半是拉出的距离。refreshFinish / loadmoreFinish 显示结果，
 * 一秒后收回。
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * Result codes for refreshFinish and loadmoreFinish. Any value other than SUCCEED is shown as
	 * a failure.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0; // 初始
	private static final int RELEASE_TO_REFRESH = 1; // 松手刷新
	private static final int REFRESHING = 2; // 正在刷新
	private static final int RELEASE_TO_LOAD = 3; // 松手加载
	private static final int LOADING = 4; // 正在加载
	private static final int DONE = 5; // 完成，等待收回

	private int state = INIT;
	private OnRefreshListener mListener;
	/** 拉出的距离：下拉为正，上拉为负 */
	private float pullY;
	/**
	 * Y of the previous event. Movement is applied step by step from this, not from the down
	 * point.
	 */
	private float lastY;
	/**
	 * Set once this layout has taken over the gesture. The content has then already been
	 * cancelled, so the final UP is not passed on.
	 */
	private boolean pulling;
	/**
	 * Only the delayed collapse runs through this handler. finish() clears it before posting, so
	 * at most one collapse is pending.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private View headView, pullableView, loadmoreView;
	private View pullView, refreshingView, pullUpView, loadingView;
	private ImageView refreshStateImage, loadStateImage;
	private TextView refreshStateText, loadStateText;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 刷新结束，result 为 0 表示成功 */
	public void refreshFinish(int result) {
		// Children are bound on the first layout. Before that there is nothing to update.
		if (headView == null) {
			return;
		}
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		pullView.clearAnimation();
		pullView.setVisibility(View.GONE);
		refreshStateImage.setVisibility(View.VISIBLE);
		refreshStateImage.setImageResource(result == SUCCEED ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		refreshStateText.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/** 加载结束，result 为 0 表示成功 */
	public void loadmoreFinish(int result) {
		if (loadmoreView == null) {
			return;
		}
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		pullUpView.clearAnimation();
		pullUpView.setVisibility(View.GONE);
		loadStateImage.setVisibility(View.VISIBLE);
		loadStateImage.setImageResource(result == SUCCEED ? R.drawable.load_succeed : R.drawable.load_failed);
		loadStateText.setText(result == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	/**
	 * Shows the result, then returns to INIT and collapses after 1000 ms. Two quick calls give a
	 * single collapse, one second after the later call.
	 */
	private void finish() {
		changeState(DONE);
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				changeState(INIT);
				setPullY(0);
			}
		}, 1000);
	}

	/**
	 * Updates only the views tied to the target state. INIT resets both header and footer.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			refreshStateImage.setVisibility(View.GONE);
			refreshStateText.setText("下拉刷新");
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			loadStateImage.setVisibility(View.GONE);
			loadStateText.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			refreshStateText.setText("释放立即刷新");
			pullView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			refreshStateText.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadStateText.setText("释放立即加载");
			pullUpView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			loadStateText.setText("正在加载...");
			break;
		}
	}

	/**
	 * The offset is applied in onLayout, so every change needs a new layout pass.
	 */
	private void setPullY(float y) {
		pullY = y;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without bound children or a Pullable content view, touches pass through unchanged.
		if (headView == null || !(pullableView instanceof Pullable)) {
			return super.dispatchTouchEvent(ev);
		}
		Pullable pullable = (Pullable) pullableView;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// Moves are tracked only while no refresh or load is running and no result is showing.
			// Otherwise they go straight to the content.
			boolean free = state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD;
			// Continues a pull in progress, or starts one only on a downward move with the content
			// at its top. Half the finger travel is used: 100 px of movement pulls 50 px. The
			// clamp at 0 ends the pull instead of flipping it into a load.
			if (free && (pullY > 0 || (pullY == 0 && dy > 0 && pullable.canPullDown()))) {
				setPullY(Math.max(0, pullY + dy / 2));
				if (pullY >= headView.getMeasuredHeight() && state != RELEASE_TO_REFRESH) {
					changeState(RELEASE_TO_REFRESH);
				} else if (pullY < headView.getMeasuredHeight() && state == RELEASE_TO_REFRESH) {
					changeState(INIT);
				}
			} else if (free && (pullY < 0 || (pullY == 0 && dy < 0 && pullable.canPullUp()))) {
				// Mirror of the pull-down case. pullY stays at or below 0, and the threshold is
				// the footer height.
				setPullY(Math.min(0, pullY + dy / 2));
				if (-pullY >= loadmoreView.getMeasuredHeight() && state != RELEASE_TO_LOAD) {
					changeState(RELEASE_TO_LOAD);
				} else if (-pullY < loadmoreView.getMeasuredHeight() && state == RELEASE_TO_LOAD) {
					changeState(INIT);
				}
			}
			// The move is consumed while the content is offset. A copy is turned into CANCEL
			// because the original event is still needed afterwards. Disallowing interception
			// keeps an enclosing scroller from taking over the drag.
			if (pullY != 0 && free) {
				// 拉动时内容控件收到取消，不再滚动也不触发点击
				if (!pulling) {
					pulling = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past the threshold, the layout holds open at exactly the header height
			// until the listener calls refreshFinish. Without a listener it stays open.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				setPullY(headView.getMeasuredHeight());
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				setPullY(-loadmoreView.getMeasuredHeight());
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT) {
				// Released short of the threshold, the layout snaps back with no animation. In
				// DONE state the offset is left for the delayed collapse.
				setPullY(0);
			}
			if (pulling) {
				pulling = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are bound once, on the first layout that has at least three. Later changes to
		// the children are not re-read.
		if (headView == null && getChildCount() >= 3) {
			headView = getChildAt(0);
			pullableView = getChildAt(1);
			loadmoreView = getChildAt(2);
			pullView = headView.findViewById(R.id.pull_icon);
			refreshingView = headView.findViewById(R.id.refreshing_icon);
			refreshStateImage = (ImageView) headView.findViewById(R.id.state_iv);
			refreshStateText = (TextView) headView.findViewById(R.id.state_tv);
			pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
			loadingView = loadmoreView.findViewById(R.id.loading_icon);
			loadStateImage = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
			loadStateText = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		}
		if (headView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		// 头部在内容上方，底部在内容下方，三者一起按拉出的距离移动
		int y = (int) pullY;
		int w = getMeasuredWidth();
		int h = pullableView.getMeasuredHeight();
		headView.layout(0, y - headView.getMeasuredHeight(), w, y);
		pullableView.layout(0, y, w, y + h);
		loadmoreView.layout(0, y + h, w, y + h + loadmoreView.getMeasuredHeight());
	}

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
