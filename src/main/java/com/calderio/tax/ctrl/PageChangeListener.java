package com.calderio.tax.ctrl;

import android.support.v4.view.ac;

/**
 * Declares no members beyond those it inherits.
 */
public interface PageChangeListener extends ac { 
}
