/*
 * Declares no methods beyond those of ViewPager.OnPageChangeListener.
 */
package com.calderio.tax.ctrl;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener { 
}
