/*
 * Type with no methods, held by ScrollLayout for left snaps.
 */
package com.calderio.tax.ctrl;

public interface SnapLeftListener {

}
