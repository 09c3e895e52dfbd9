/*
 * Holds one ImageView reference that code in this package can reach.
 */
package com.calderio.tax.adapter;

import android.widget.ImageView;

public final class FaceHolder {
	/**
	 * Stays null until code in the same package assigns it.
	 */
	ImageView faceView;
}
