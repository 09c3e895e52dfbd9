/*
 * Converts density-independent pixels to whole screen pixels for the views of this package.
 */
package com.calderio.tax.info.views;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp to pixel conversion for the views of this package.
 */
final class DimensionUtils {

	static int dpToPx(Resources res, int dp) {
		// The cast truncates, so 3 dp at density 1.5 gives 4.5, which becomes 4 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
}
