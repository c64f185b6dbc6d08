/*
 * Scales each scroll the pager starts by mScrollFactor, which is read as each scroll begins, so a
 * later setScrollDurationFactor call applies to the next page change. With a factor of 2, a 250 ms
 * scroll runs for 500 ms; the product is cast to int, which truncates it.
 */
package com.valsanix.freebies;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose animated page changes take setScrollDurationFactor times their usual time.
 */
public class ViewPagerCustomDuration extends ViewPager {
	/**
	 * 1 leaves durations as ViewPager computes them.
	 */
	private double mScrollFactor = 1;

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewPager's private Scroller is replaced by one that scales the duration.
		try {
			// The pager's own interpolator is reused, so only the timing changes and the easing
			// curve stays the same.
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new Scroller(context, (Interpolator) interpolator.get(null)) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
				}
			});
		} catch (Exception e) {
			Log.e("ViewPagerCustomDuration", "scroll duration stays unscaled", e);
		}
	}

	public void setScrollDurationFactor(double scrollFactor) {
		mScrollFactor = scrollFactor;
	}
}
