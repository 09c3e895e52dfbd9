/*
 * Enum whose ordinal order maps a stored index to a transition, so reordering constants changes
 * which transition a saved index selects.
 */
package com.calderio.tax.info.views;

/**
 * Page transitions of VFaceViewPager, in the order of the index UserPrefs keeps (0..11).
 */
public enum PageTransition {
	Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
}
