/*
 * A pull-style header: a LinearLayout wrapping an inflated header whose visible height the caller
 * sets and whose hint text and progress bar follow a state of 0, 1 or 2. State 2 shows only the
 * progress bar; states 0 and 1 show one of two hint texts.
 */
package com.calderio.tax.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calderio.tax.info.R;

public class MsgHeader extends LinearLayout {
	public MsgHeader(Context context) {
		super(context);
		state = 0;
		init(context);
	}

	public MsgHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = 0;
		init(context);
	}

	private void init(Context context) {
		// The header starts at zero height, so it stays hidden until setVisibleHeight grows it.
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		header = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.message_header, null);
		addView(header, lp);
		// Bottom gravity keeps the header content against the bottom edge as the height grows.
		setGravity(Gravity.BOTTOM);
		hintView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);
	}

	public final int getHeaderHeight() {
		return header.getHeight();
	}

	/**
	 * A repeated state is ignored, so visibility and text are only touched on a real change.
	 */
	public final void setState(int newState) {
		if(newState == state) {
			return;
		}
		if(newState == 2) {
			progressBar.setVisibility(VISIBLE);
		} else {
			progressBar.setVisibility(INVISIBLE);
		}
		switch(newState) {
		case 0:
			hintView.setVisibility(VISIBLE);
			hintView.setText("\u663E\u793A\u66F4\u591A\u6D88\u606F");
			break;

		case 1:
			if(state != 1) {
				hintView.setVisibility(VISIBLE);
				hintView.setText("\u91CA\u653E\u5373\u53EF\u663E\u793A");
			}
			break;

		case 2:
			hintView.setVisibility(GONE);
			break;
		}
		state = newState;
		return;
	}

	public final void setVisibleHeight(int height) {
		// Negative heights, such as from an upward drag past zero, are clamped to 0.
		if(height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams)header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	private LinearLayout header;
	private TextView hintView;
	private ProgressBar progressBar;
	private int state;

}
