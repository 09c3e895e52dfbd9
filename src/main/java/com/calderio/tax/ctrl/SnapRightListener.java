/*
 * Type with no methods, held by ScrollLayout for right snaps.
 */
package com.calderio.tax.ctrl;

public interface SnapRightListener {

}
