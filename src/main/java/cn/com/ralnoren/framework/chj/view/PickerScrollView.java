/*
 * Draws the caller's list centred on index size/2, scaling and fading each text by its distance
 * from the middle. Dragging builds an offset in mMoveLen. Each time that offset reaches one item
 * height, move() rotates the list one step and subtracts the height, so the list order itself
 * holds the scroll position. On release the offset snaps to the nearest item and the listener
 * receives the middle element. setData and setSelected both reset the offset.
 */
package cn.com.ralnoren.framework.chj.view;

import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.ralnoren.framework.chj.bean.Pickers;

/**
 * 滚轮选择器：选中项总在中间（列表下标 size/2）。上下拖动时直接转动调用者传入的列表（不复制），
 * 所以调用者读 list.get(list.size()/2) 就是当前选中项；松手后停在最近的一项并回调 onSelect。
 */
public class PickerScrollView extends View {
	private List<Pickers> mDataList;
	private onSelectListener mSelectListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 每项的高度、选中项与最远项的字号 */
	private final float itemHeight, maxTextSize, minTextSize;
	/** 拖动但还未换项的偏移 */
	private float mMoveLen;
	private float mLastY;

	public PickerScrollView(Context context) {
		this(context, null);
	}

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		// The text sizes use scaledDensity, so they follow the user's font size setting.
		itemHeight = 40 * density;
		maxTextSize = 20 * scaled;
		minTextSize = 14 * scaled;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(0xff333333);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/** 数据源：保留调用者的列表，滚动时就地转动它 */
	public void setData(List<Pickers> datas) {
		mDataList = datas;
		mMoveLen = 0;
		invalidate();
	}

	/** 转动列表，使原来下标为 selected 的项停在 size/2（中间） */
	public void setSelected(int selected) {
		if (mDataList == null || mDataList.isEmpty()) {
			return;
		}
		// Collections.rotate moves index i to i + distance modulo size: with 5 items and selected
		// 4, distance 2 - 4 = -2 puts that item at index 2.
		Collections.rotate(mDataList, mDataList.size() / 2 - selected);
		mMoveLen = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 时显示 5 项
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight * 5), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDataList == null || mDataList.isEmpty()) {
			return;
		}
		int center = mDataList.size() / 2;
		float half = getHeight() / 2f;
		for (int i = 0; i < mDataList.size(); i++) {
			float y = half + (i - center) * itemHeight + mMoveLen;
			float d = Math.abs(y - half) / half; // 0 为正中，1 为边缘
			if (d >= 1) {
				continue;
			}
			// The falloff is quadratic: at d = 0.5 the scale is 0.75, giving 18.5sp text and alpha
			// 80 + 131 = 211.
			float scale = 1 - d * d;
			mPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting the mean of ascent and descent centres the glyphs on y instead of
			// putting the baseline there.
			canvas.drawText(mDataList.get(i).getShowConetnt(), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList == null || mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			move();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停在最近的一项
			mMoveLen = mMoveLen > itemHeight / 2 ? itemHeight : mMoveLen < -itemHeight / 2 ? -itemHeight : 0;
			move();
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mDataList.size() / 2));
			}
			break;
		}
		return true;
	}

	/** 偏移超过一项时转动列表：向下拖，上面的项来到中间 */
	private void move() {
		while (mMoveLen >= itemHeight) {
			Collections.rotate(mDataList, 1);
			mMoveLen -= itemHeight;
		}
		while (mMoveLen <= -itemHeight) {
			Collections.rotate(mDataList, -1);
			mMoveLen += itemHeight;
		}
	}

	public interface onSelectListener {
		void onSelect(Pickers pickers);
	}
}
