/*
 * Callbacks that a two-button dialog fires for its first and second button.
 */
package com.calderio.tax.info.views;

public interface DialogClickListener {

	void onButtonOneClick();

	void onButtonTwoClick();
}
