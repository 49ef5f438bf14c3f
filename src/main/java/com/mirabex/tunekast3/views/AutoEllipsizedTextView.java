/*
 * Sets end ellipsizing once in the constructor and recomputes the line limit on every size change
 * from the height left after padding.
 */
package com.mirabex.tunekast3.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows as many lines as fit its height and ends the last one with an ellipsis.
 */
public class AutoEllipsizedTextView extends TextView {

	public AutoEllipsizedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For example, height 100, padding 10 and 10, and line height 24 give 80 / 24 = 3 lines.
		// Integer division drops the partial line, and at least one line is always kept.
		setMaxLines(Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / getLineHeight()));
	}
}
