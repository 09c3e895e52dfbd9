/*
 * Title bar that inflates a layout with left, middle and right LinearLayout slots and adds it as
 * its child. Buttons are TextViews built by the inherited makeTextViewFull, appended to a slot and
 * kept in that slot's Vector, which is created on first use; the clear methods empty both. The
 * title TextView is created on the first setTitle and reused after that.
 */
package com.calderio.tax.info.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderio.tax.info.R;

import java.util.Vector;

public class VTitleBar extends VBaseView {

	protected LinearLayout leftContainer = null;
	protected LinearLayout middleContainer = null;
	protected LinearLayout rightContainer = null;

	protected TextView titleView = null;

	protected Vector leftButtons = null;
	protected Vector rightButtons = null;

	// 标题栏文字大小
	protected int titleTextSize = 22;

	public VTitleBar(Context context) {
		super(context);
		this.initViews();
	}

	public VTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}

	private void initViews() {
		// The context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		// Inflated with this view as parent only for layout params, then added explicitly below.
		View parentView = inflater.inflate(R.layout.tax_info_titlebar, this, false);
		leftContainer = (LinearLayout) parentView.findViewById(R.id.tax_info_titlebar_leftcontent);
		middleContainer = (LinearLayout) parentView.findViewById(R.id.tax_info_titlebar_middlecontent);
		rightContainer = (LinearLayout) parentView.findViewById(R.id.tax_info_titlebar_rightcontent);
		this.addView(parentView);
	}

	// 添加右边的按钮
	public final TextView addRightButton(String text, int drawableResId, View.OnClickListener listener) {
		TextView btn = null;
		// If the slot was not found the method returns null, so callers must check.
		if (rightContainer != null) {
			if (this.rightButtons == null) {
				this.rightButtons = new Vector();
			}

			LinearLayout.LayoutParams tmplayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are 10 pixels on each side and 5 above and below.
			tmplayoutParams.leftMargin = 10;
			tmplayoutParams.rightMargin = 10;
			tmplayoutParams.topMargin = 5;
			tmplayoutParams.bottomMargin = 5;

			btn = this.makeTextViewFull(tmplayoutParams, text, drawableResId, listener);
			btn.setGravity(Gravity.CENTER);
			this.rightContainer.addView(btn);
			this.rightButtons.add(btn);
		}
		return btn;
	}

	// 添加左边的按钮
	public final TextView addLeftButton(String text, View.OnClickListener listener) {
		TextView ret = null;
		if (this.leftContainer != null) {
			if (this.leftButtons == null) {
				this.leftButtons = new Vector();
			}

			LinearLayout.LayoutParams tmplayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tmplayoutParams.leftMargin = 10;
			tmplayoutParams.rightMargin = 10;
			tmplayoutParams.topMargin = 5;
			tmplayoutParams.bottomMargin = 5;

			// Left buttons always use the back drawable and size 15 text, and padding from the
			// dip15 and dip5 dimensions is applied after adding.
			ret = this.makeTextViewFull(tmplayoutParams, text, R.drawable.tax_info_btn_back, listener);
			ret.setGravity(Gravity.CENTER);
			ret.setTextSize(15);
			this.leftContainer.addView(ret);
			this.leftButtons.add(ret);
			int paddingLR = getResources().getDimensionPixelOffset(R.dimen.dip15);
			int paddingTB = getResources().getDimensionPixelOffset(R.dimen.dip5);
			ret.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		}
		return ret;
	}

	/**
	 * Only makes the right slot visible; its buttons are unchanged.
	 */
	public final void showRightButton() {
		if (this.rightContainer != null) {
			this.rightContainer.setVisibility(View.VISIBLE);
		}
	}

	// 清空右边的按钮
	public final void clearRightButtons() {
		if (this.rightContainer != null) {
			this.rightContainer.removeAllViews();
			this.rightContainer.removeAllViewsInLayout();
		}
		if (this.rightButtons != null) {
			this.rightButtons.clear();
		}
	}

	// 清空左边的按钮
	public final void clearLeftButtons() {
		if (this.leftContainer != null) {
			this.leftContainer.removeAllViews();
			this.leftContainer.removeAllViewsInLayout();
		}
		if (this.leftButtons != null) {
			this.leftButtons.clear();
		}
	}

	// 允许设置标题栏中间的文本
	public final void setTitleText(String titleText) {
		// Same as setTitle.
		this.setTitle(titleText);
	}

	/**
	 * A null title still creates the view but leaves its text unchanged. titleTextSize, 22 sp by
	 * default, is read only at creation, so later changes to it do not affect an existing title.
	 */
	public final void setTitle(String titleText) {
		if (middleContainer != null) {
			if (titleView == null) {
				titleView = this.makeTextView(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				titleView.setTextSize(this.titleTextSize);
				middleContainer.addView(titleView);
			}
			if (titleText != null)
				this.titleView.setText(titleText);
		}
	}

}
