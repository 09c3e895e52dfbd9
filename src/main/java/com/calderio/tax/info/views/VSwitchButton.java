/*
 * Two-state switch drawn as two stacked rows in this FrameLayout: a background row showing the on
 * and off labels, and a clickable top row holding a thumb half the switch wide. The thumb sits
 * left or right according to the top row's gravity, with right meaning checked. A tap on the top
 * row calls toggle, which slides the thumb and sets gravity when the slide ends, whereas
 * setChecked sets gravity at once.
 */
package com.calderio.tax.info.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderio.tax.info.R;

public class VSwitchButton extends FrameLayout  {

	boolean checked = false;
	/**
	 * Full width of both rows in pixels; each label and the thumb get half of it, 54.
	 */
	private int width = 108;
	TextView thumbView = null;
	LinearLayout container = null;
	private String onText = "开";
	private String offText = "关";

	OnCheckedChangeListener listener = null;
	public VSwitchButton(Context context) {
		super(context);
		initView();
	}

	public VSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indexes 0, 1 and 2 are read as on text, off text and initial checked state; a missing or
		// empty label keeps its default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VSwitchButton);
		onText = a.getString(0);
		offText = a.getString(1);
		checked = a.getBoolean(2, false);
		if (onText == null || onText.length() ==0) {
			onText = "开";
		}
		if (offText == null || offText.length() ==0) {
			offText = "关";
		}
		a.recycle();
		initView();
	}

	public VSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VSwitchButton);
		onText = a.getString(0);
		offText = a.getString(1);
		checked = a.getBoolean(2, false);
		if (onText == null || onText.length() ==0) {
			onText = "开";
		}
		if (offText == null || offText.length() ==0) {
			offText = "关";
		}
		a.recycle();
		initView();
	}

	/**
	 * Slides the thumb by toX pixels from its laid-out spot over 100 ms. Fill-after is off, so the
	 * thumb jumps back at the end, and the end callback's gravity change then moves it to the
	 * matching side. For example, checking with width 108 slides the thumb 54 to the right, then
	 * RIGHT gravity holds it there.
	 */
	private void animateThumb(int toX) {
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setStartOffset(0);
		translateAnimation.setDuration(100);
		translateAnimation.setFillBefore(true);
		translateAnimation.setFillAfter(false);

		thumbView.startAnimation(translateAnimation);
		translateAnimation.setRepeatCount(0);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (checked) {
					container.setGravity(Gravity.RIGHT);
				} else {
					container.setGravity(Gravity.LEFT);
				}
			}

		});
	}

	/**
	 * Order matters: the label row is added first, so the thumb row draws over it and receives the
	 * taps.
	 */
	private void initView() {

		LinearLayout tmpLayout = new LinearLayout(getContext());
		tmpLayout.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
		tmpLayout.setGravity(Gravity.CENTER);
		tmpLayout.setBackgroundResource(R.drawable.switchbutton_img_background);

		TextView tmpView = new TextView(getContext());
		tmpView.setLayoutParams(new LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
		tmpView.setText(onText);
		tmpView.setTextColor(Color.WHITE);
		tmpView.setGravity(Gravity.CENTER);
		tmpLayout.addView(tmpView);

		tmpView = new TextView(getContext());
		tmpView.setLayoutParams(new LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
		tmpView.setText(offText);
		tmpView.setTextColor(Color.WHITE);
		tmpView.setGravity(Gravity.CENTER);

		tmpLayout.addView(tmpView);

		container = new LinearLayout(getContext());
		LayoutParams containerLayoutParams = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(containerLayoutParams);
		// The initial side follows the checked value read from attributes.
		if(checked){
			container.setGravity(Gravity.RIGHT);
		}
		else{
			container.setGravity(Gravity.LEFT);
		}
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		thumbView = new TextView(getContext());
		LayoutParams thumbLayoutParams = new LayoutParams(width / 2, LayoutParams.WRAP_CONTENT);
		thumbView.setLayoutParams(thumbLayoutParams);
		thumbView.setGravity(Gravity.CENTER);
		thumbView.setBackgroundResource(R.drawable.switchbutton_img_foreground);
		container.addView(thumbView);

		addView(tmpLayout);
		addView(container);
	}

	/**
	 * Cleared by setSwitchEnabled(false); only toggle checks it.
	 */
	private boolean switchEnabled = true;

	/**
	 * Does nothing while switching is disabled. checked changes at once, before the animation
	 * finishes, and the listener is told the new value.
	 */
	public final void toggle() {
		if (switchEnabled) {
			if (checked) {
				checked = false;
				animateThumb(-width / 2);
			} else {
				checked = true;
				animateThumb(width / 2);
			}
			if (listener != null) {
				listener.onCheckedChanged(checked);
			}
		}
	}

	public final void setOnCheckedChangeListener(OnCheckedChangeListener changeListener) {
		listener = changeListener;
	}

	/**
	 * Moves the thumb by gravity with no animation and no listener call, even while switching is
	 * disabled. Passing the current value does nothing.
	 */
	public final void setChecked(boolean myChecked) {
		if (checked != myChecked) {
			checked = myChecked;
			if(checked){
				container.setGravity(Gravity.RIGHT);
			}
			else{
				container.setGravity(Gravity.LEFT);
			}
		}
	}

	public final void setSwitchEnabled(boolean myEnabled) {
		switchEnabled = myEnabled;
	}
}
