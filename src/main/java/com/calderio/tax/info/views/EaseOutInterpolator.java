/*
 * Cubic ease-out curve from 0 to 1 that rises fast at first and flattens toward the end.
 */
package com.calderio.tax.info.views;

import android.view.animation.Interpolator;

/**
 * 三次缓出插值
 **/
final class EaseOutInterpolator implements Interpolator {

	final OutlineContainer outline;

	EaseOutInterpolator(OutlineContainer o) {
		this.outline = o;
	}

	@Override
	public final float getInterpolation(float t) {
		// Computes (t-1)^3+1, so t=0.5 gives 0.875.
		t -= 1.0f;
		return t * t * t + 1.0f;
	}
}
