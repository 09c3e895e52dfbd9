/*
 * Runs one frame of a 500 ms fade of the container's alpha per call, reposting the container's
 * animatorTask every 16 ms until time runs out, then zeroing alpha and stopping.
 */
package com.calderio.tax.info.views;

import android.view.animation.AnimationUtils;

/**
 * 轮廓淡出动画的逐帧任务
 **/
final class OutlineAnimationRunnable implements Runnable {

	final OutlineContainer outline;

	OutlineAnimationRunnable(OutlineContainer o) {
		this.outline = o;
	}

	@Override
	public final void run() {
		long elapsed = AnimationUtils.currentAnimationTimeMillis() - outline.startTime;
		if (elapsed >= 500) {
			outline.alpha = 0.0f;
			outline.invalidate();
			outline.stop();
		} else {
			// Elapsed 250 ms feeds 0.5 to the interpolator.
			outline.alpha = outline.interpolator.getInterpolation(1.0f - elapsed / 500.0f);
			outline.invalidate();
			outline.postDelayed(outline.animatorTask, 16);
		}
	}
}
