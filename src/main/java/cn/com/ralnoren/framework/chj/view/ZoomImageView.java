/*
 * Draws the image through its own Matrix. onLayout fits the whole image and records that scale as
 * baseScale. Pinch and double-tap go through zoom(), which clamps the scale between baseScale and
 * four times it, and one-finger drags translate the matrix while zoomed. After every change
 * keepInside shifts the image: on an axis where it is smaller than the view it is centred, and
 * otherwise no gap is left at an edge.
 */
package cn.com.ralnoren.framework.chj.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片（园区规划图、工位图）：图片先整张居中显示；双指缩放（最大 4 倍），双击放大到 2 倍
 * 或还原，放大后单指拖动查看，图片边缘不离开控件。
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final RectF bounds = new RectF();
	private float baseScale = 1f;
	private boolean fitted;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoom((getScale() < baseScale * 2 ? baseScale * 2 : baseScale) / getScale(), e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Clearing fitted makes the next layout refit the new image even when the view size is
		// unchanged.
		fitted = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		if ((changed || !fitted) && d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
			// 整张图居中放下
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			// The smaller ratio fits both sides: a 2000x1000 image in a 1080x1920 view gives 0.54,
			// drawn at 1080x540 and shifted down by (1920 - 540) / 2 = 690.
			baseScale = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
			matrix.setScale(baseScale, baseScale);
			matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
			setImageMatrix(matrix);
			fitted = true;
		}
	}

	private float getScale() {
		matrix.getValues(values);
		// The matrix is only scaled uniformly here, so the X scale stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float px, float py) {
		float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, getScale() * factor));
		// Recomputing the factor from the clamped target lands exactly on the bound: base 0.5,
		// current 1.8 and factor 1.5 would reach 2.7, so the target becomes 2.0 and the factor 2.0
		// / 1.8.
		factor = target / getScale();
		matrix.postScale(factor, factor, px, py);
		keepInside();
	}

	/** 图片比控件小时居中，大时边缘不留空 */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(bounds);
		float dx = 0, dy = 0;
		if (bounds.width() <= getWidth()) {
			dx = (getWidth() - bounds.width()) / 2 - bounds.left;
		} else if (bounds.left > 0) {
			dx = -bounds.left;
		} else if (bounds.right < getWidth()) {
			dx = getWidth() - bounds.right;
		}
		if (bounds.height() <= getHeight()) {
			dy = (getHeight() - bounds.height()) / 2 - bounds.top;
		} else if (bounds.top > 0) {
			dy = -bounds.top;
		} else if (bounds.bottom < getHeight()) {
			dy = getHeight() - bounds.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// The 1% margin keeps float error at the base scale from counting as zoomed.
		boolean zoomed = getScale() > baseScale * 1.01f;
		// 放大后由自己拖动，不让 ViewPager 等父控件抢走手势
		getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 留下的那根手指接着拖
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
			break;
		case MotionEvent.ACTION_MOVE:
			if (zoomed && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
			}
			// The position updates even when not panning, so the first delta of a pan starts from
			// where the finger is now.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}
}
