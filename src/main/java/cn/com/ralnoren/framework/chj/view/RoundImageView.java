/*
 * Clips ImageView's normal drawing to a path rebuilt on every draw from the current size. The path
 * is either a centred circle of diameter min(width, height) or a rounded rectangle over the whole
 * view.
 */
package cn.com.ralnoren.framework.chj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.ralnoren.framework.chj.R;

/**
 * 圆形或圆角图片：app:type="circle"（默认）裁成居中的圆，app:type="round" 裁成圆角矩形，
 * 圆角半径 app:borderRadius（默认 10dp）。
 */
public class RoundImageView extends ImageView {
	private static final int TYPE_CIRCLE = 0;
	private int type = TYPE_CIRCLE;
	private float borderRadius;
	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This 10dp default stays when there are no attributes or borderRadius is absent.
		borderRadius = 10 * context.getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
			borderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, borderRadius);
			// Any type value other than 0 selects the rounded rectangle.
			type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		if (type == TYPE_CIRCLE) {
			clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		} else {
			rect.set(0, 0, getWidth(), getHeight());
			clip.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
		}
		// Restoring to the saved count confines the clip to this view's image drawing.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
