package com.lormelio.mynamelock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws its image clipped to a rounded square or an oval, then a border of the set width and
 * colour along that outline. The drawing cache holds the same picture.
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private int borderColor = Color.BLACK;
	private boolean oval;
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path outline = new Path();
	private RectF bounds = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	public void setBorderWidth(float width) {
		borderWidth = width;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline runs through the middle of the border, so the border stays inside the view.
		float inset = borderWidth / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		outline.reset();
		if (oval) {
			outline.addOval(bounds, Path.Direction.CW);
		} else {
			outline.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(outline);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			canvas.drawPath(outline, borderPaint);
		}
	}

}
