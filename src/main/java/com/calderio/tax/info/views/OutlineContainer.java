/*
 * FrameLayout that draws a 2 dp stroked rectangle, inset 5 dp from its edges, over its children,
 * and pads itself by 10 dp so the children sit inside the outline. At each draw the stroke takes
 * its color from VFaceViewPager.outlineColor and its opacity from the alpha field. start records
 * the start time and posts animatorTask once per run, while stop only clears the running flag.
 */
package com.calderio.tax.info.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.calderio.tax.info.R;

public class OutlineContainer extends FrameLayout implements Animatable {

	private Paint paint;
	private boolean running;
	long startTime;
	float alpha;
	final Runnable animatorTask;
	final Interpolator interpolator;

	/**
	 * All three constructors perform the same setup, so a change to the initial state must be made
	 * in each of them.
	 */
	public OutlineContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.running = false;
		this.alpha = 1.0F;
		this.interpolator = new EaseOutInterpolator(this);
		this.animatorTask = new OutlineAnimationRunnable(this);
		this.initPaint();
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.running = false;
		this.alpha = 1.0F;
		this.interpolator = new EaseOutInterpolator(this);
		this.animatorTask = new OutlineAnimationRunnable(this);
		this.initPaint();
	}

	public OutlineContainer(Context context) {
		super(context);
		this.running = false;
		this.alpha = 1.0F;
		this.interpolator = new EaseOutInterpolator(this);
		this.animatorTask = new OutlineAnimationRunnable(this);
		this.initPaint();
	}

	/**
	 * holo_blue is only the initial color; dispatchDraw replaces it with the shared outline color
	 * whenever the two differ.
	 */
	private void initPaint() {
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStrokeWidth((float) DimensionUtils.dpToPx(this.getResources(),
				2));
		this.paint.setColor(this.getResources().getColor(
				R.color.holo_blue));
		this.paint.setStyle(Paint.Style.STROKE);
		int paddingSize = DimensionUtils.dpToPx(this.getResources(), 10);
		this.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
	}

	public final void resetAlpha() {
		this.alpha = 1.0F;
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int inset = DimensionUtils.dpToPx(this.getResources(), 5);
		// setColor also sets the paint's alpha from the color, which is why the fade alpha is
		// applied after it and not before.
		if (this.paint.getColor() != VFaceViewPager.outlineColor) {
			this.paint.setColor(VFaceViewPager.outlineColor);
		}

		// alpha runs from 0 to 1 and becomes 0 to 255; for example 1.0 gives 255, fully opaque,
		// and 0.5 gives 127.
		this.paint.setAlpha((int) (this.alpha * 255.0F));
		// Example: if 5 dp is 5 px, a 100 by 60 px view gets a rectangle from 5,5 to 95,55.
		Rect rect = new Rect(inset, inset, this.getMeasuredWidth() - inset,
				this.getMeasuredHeight() - inset);
		canvas.drawRect(rect, this.paint);
	}

	public boolean isRunning() {
		return this.running;
	}

	/**
	 * The running check stops repeated start calls from posting the task more than once or
	 * resetting the start time.
	 */
	public void start() {
		if (!this.running) {
			this.running = true;
			this.startTime = AnimationUtils.currentAnimationTimeMillis();
			this.post(this.animatorTask);
		}

	}

	public void stop() {
		if (this.running) {
			this.running = false;
		}

	}

}
