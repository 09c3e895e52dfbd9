/*
 * LinearLayout base that builds TextViews with white text for its subclasses, applying text, a
 * background resource and a click listener only when each is supplied.
 */
package com.calderio.tax.info.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VBaseView extends LinearLayout {

	public VBaseView(Context context) {
		super(context);
	}

	public VBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected final TextView makeTextView(LayoutParams params) {
		return this.makeTextViewFull(params, null, -1, null);
	}

	/**
	 * A backgroundId of -1 means no background, and null means no text or no listener;
	 * makeTextView passes all three as absent, which gives a blank white-text TextView with only
	 * the layout params set.
	 */
	protected final TextView makeTextViewFull(LayoutParams params,
			String text, int backgroundId,
			View.OnClickListener listener) {
		TextView textView = new TextView(this.getContext());
		textView.setLayoutParams(params);
		textView.setTextColor(Color.WHITE);
		if (text != null) {
			textView.setText(text);
		}

		if (backgroundId != -1) {
			textView.setBackgroundResource(backgroundId);
		}

		if (listener != null) {
			textView.setOnClickListener(listener);
		}

		return textView;
	}
}
