/*
 * Static helpers that turn four per-corner flags into Android's eight-value radii array and wrap
 * that array, with a fill colour, in a GradientDrawable.
 */
package com.mirabex.tunekast3.activities.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds the app's coloured drawables.
 */
public final class ColorChanger {
	private ColorChanger() {
	}

	/** A solid drawable of that colour, rounded by radius at the enabled corners only. */
	public static GradientDrawable buildRoundedDrawable(Context context, float radius, int color,
			boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadii(radii(radius, topLeft, topRight, bottomRight, bottomLeft));
		return drawable;
	}

	/** Corner radii as Android takes them: x and y for top-left, top-right, bottom-right, bottom-left. */
	public static float[] radii(float radius, boolean... cornersEnabled) {
		// Each corner takes two slots, x then y. For example, radius 8 with only topLeft and
		// bottomLeft enabled gives [8,8,0,0,0,0,8,8]. cornersEnabled needs at least four values,
		// or the indexing throws.
		float[] radii = new float[8];
		for (int i = 0; i < 4; i++) {
			radii[2 * i] = radii[2 * i + 1] = cornersEnabled[i] ? radius : 0;
		}
		return radii;
	}
}
