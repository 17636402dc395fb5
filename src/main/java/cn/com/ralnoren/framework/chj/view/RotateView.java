/*
 * Rotates a drawable disk under a one-finger drag and reports taps as part indices. angle holds
 * the disk's rotation; onDraw rotates the canvas by it, and both dragging and tap lookup measure
 * touch points with angleOf. Turning starts only after the finger passes the touch slop, so a tap
 * does not nudge the disk.
 */
package cn.com.ralnoren.framework.chj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 可转动的圆盘：图片画在控件中央、直径为 min(宽, 高) 的圆里，手指拖动时圆盘跟着转。
 * 圆盘分成 partCount 等份：未转动时第 0 份从正上方（12 点钟）开始，按顺时针依次为 1、2 …
 * partCount-1，每份 360/partCount 度。点一下（按下到抬起移动不超过 touch slop）回调手指下那份的序号，
 * 已计入当前转角；点在圆外不回调。几何只取决于 getWidth()/getHeight() 和转角。
 */
public class RotateView extends View {
	private Drawable disk;
	private OnPartClickListener mListener;
	private int partCount = 1;
	/** 圆盘顺时针转过的角度 */
	private float angle;
	private float downX, downY, lastAngle;
	private boolean moved;
	private final int touchSlop;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RotateView(Context context) {
		this(context, null);
	}

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0x66FFFFFF);
		linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setRotatDrawableResource(int resId) {
		disk = getResources().getDrawable(resId);
		invalidate();
	}

	public void setOnPartClickListener(OnPartClickListener listener, int partCount) {
		mListener = listener;
		// Counts below 1 become 1, in which case the whole disk is part 0.
		this.partCount = Math.max(1, partCount);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.save();
		canvas.rotate(angle, cx, cy);
		if (disk != null) {
			disk.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
			disk.draw(canvas);
		}
		// 各份的分界线
		for (int i = 0; i < partCount && partCount > 1; i++) {
			double a = Math.toRadians(360.0 * i / partCount);
			// Screen y grows downward, so sin gives the x offset and minus cos gives the y offset
			// for a line drawn clockwise from 12 o'clock.
			canvas.drawLine(cx, cy, (float) (cx + r * Math.sin(a)), (float) (cy - r * Math.cos(a)), linePaint);
		}
		canvas.restore();
	}

	/** 点 (x, y) 相对圆心的角度：正上方为 0，顺时针增大，0..360 */
	private float angleOf(float x, float y) {
		// atan2(dx, -dy) measures from straight up: a point right of centre gives 90, below gives
		// 180, and left gives -90, which becomes 270.
		double a = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
		return (float) (a < 0 ? a + 360 : a);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			lastAngle = angleOf(x, y);
			moved = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
				moved = true;
			}
			if (moved) {
				float a = angleOf(x, y);
				float d = a - lastAngle;
				// 跨过 0 度时取短的那一边
				if (d > 180) {
					d -= 360;
				} else if (d < -180) {
					d += 360;
				}
				// d lies within ±180 and angle within 0..360, so adding 360 keeps the sum positive
				// before the modulo.
				angle = (angle + d + 360) % 360;
				lastAngle = a;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			float r = Math.min(getWidth(), getHeight()) / 2f;
			if (!moved && mListener != null
					&& Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f) <= r) {
				// Subtracting the disk angle maps the touch onto the unrotated disk: with 4 parts
				// and angle 30, a touch at 10 degrees gives 340, so part 3. The min keeps a float
				// result at 360 from yielding partCount.
				float onDisk = ((angleOf(x, y) - angle) % 360 + 360) % 360;
				mListener.onPartClick(Math.min(partCount - 1, (int) (onDisk * partCount / 360)));
			}
			break;
		}
		return true;
	}

	public interface OnPartClickListener {
		void onPartClick(int position);
	}
}
