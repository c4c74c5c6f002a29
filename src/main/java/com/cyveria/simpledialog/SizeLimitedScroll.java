/*
 * Scroll view whose measured height is capped at 155 density-independent pixels converted for the
 * screen; shorter content keeps its own height and width is never changed.
 */
package com.cyveria.simpledialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that is limited to a certain size */
public class SizeLimitedScroll extends ScrollView {

	public SizeLimitedScroll(Context context) {
		super(context);
	}

	public SizeLimitedScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizeLimitedScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, density 1.5 gives
		// 233.
		int height = (int) (155 * scale + 0.5f);

		if (getMeasuredHeight() > height)
			setMeasuredDimension(getMeasuredWidth(), height);
	}
}
