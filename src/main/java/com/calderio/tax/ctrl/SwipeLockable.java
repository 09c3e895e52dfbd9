/*
 * Lets ymViewPager ask whether swipes are locked; true stops it from intercepting.
 */
package com.calderio.tax.ctrl;

public interface SwipeLockable {
   boolean isSwipeLocked(); 
}
