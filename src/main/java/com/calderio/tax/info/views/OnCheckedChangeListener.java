package com.calderio.tax.info.views;

/**
 * @Description 当SwitchButton的开关状态发生变化时的监听动作，
 */
public interface OnCheckedChangeListener {
	/**
	 * 当按钮改变状态时调用此方法
	 *
	 * @param isChecked 按钮当前的状态
	 */
	void onCheckedChanged(boolean isChecked);
}
