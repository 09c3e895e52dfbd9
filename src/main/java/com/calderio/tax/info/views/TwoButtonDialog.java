/*
 * Centered dialog with two text buttons whose taps go to a DialogClickListener. onCreate inflates
 * the layout, sets the window width to the context's screen width minus 30, and makes this dialog
 * the click handler of both buttons. onClick then dispatches by view id.
 */
package com.calderio.tax.info.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MBaseModule;

/**
 * 双按钮对话框
 */
public final class TwoButtonDialog extends Dialog implements View.OnClickListener {

	private TextView buttonOne;
	private TextView buttonTwo;
	private DialogClickListener callback;
	private Context context;
	/**
	 * Arbitrary caller-owned value that stays null until set; the dialog itself only stores and
	 * returns it.
	 */
	private Integer tag;

	public TwoButtonDialog(Context context, DialogClickListener callback) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		this.callback = callback;
	}

	public final Integer getTag() {
		return tag;
	}

	public final void setTag(Integer tag) {
		this.tag = tag;
	}

	@Override
	public final void onClick(View v) {
		// With no callback, taps are ignored; ids other than the two buttons do nothing.
		if (callback != null) {
			switch (v.getId()) {
				case R.id.textview_one: {
					callback.onButtonOneClick();
					break;
				}
				case R.id.textview_two: {
					callback.onButtonTwoClick();
					break;
				}
			}
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.CENTER;
		// The context must be an MBaseModule, or this cast throws ClassCastException.
		windowParams.width = ((MBaseModule)context).getScreenWidth() - 30;
		getWindow().setAttributes(windowParams);
		this.buttonOne = (TextView) findViewById(R.id.textview_one);
		this.buttonTwo = (TextView) findViewById(R.id.textview_two);
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
	}
}
