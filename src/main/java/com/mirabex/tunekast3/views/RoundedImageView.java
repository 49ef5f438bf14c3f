/*
 * Clips all of its drawing, background and image alike, to a rounded rectangle. The rectangle is
 * rebuilt on each draw from the current size, radius and corner flags, with ColorChanger.radii
 * supplying the per-corner values.
 */
package com.mirabex.tunekast3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mirabex.tunekast3.activities.utils.ColorChanger;

/**
 * An ImageView drawn, background included, clipped to a rounded rectangle at the enabled corners.
 */
public class RoundedImageView extends ImageView {
	private float radius;
	/**
	 * All corners start enabled, but with the default radius of 0 nothing is rounded until
	 * setRadius is called.
	 */
	private boolean[] corners = {true, true, true, true};
	private final Path clip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	public void setCornersEnabled(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
		corners = new boolean[] {topLeft, topRight, bottomRight, bottomLeft};
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// The path is reused and reset on each draw, so size changes are picked up without extra
		// bookkeeping.
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
				ColorChanger.radii(radius, corners), Path.Direction.CW);
		// save and restore bracket the clip, so it does not carry over to what the parent draws
		// after this view.
		canvas.save();
		canvas.clipPath(clip);
		super.draw(canvas);
		canvas.restore();
	}
}
