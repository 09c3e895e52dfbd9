/*
 * Publishes fixed tables of int values as named public arrays. Each field is final, but that only
 * fixes the array reference: any code can still overwrite an element, and every reader then sees
 * the change.
 */
package com.calderio.tax.info;

public final class StyleableIds {
	/**
	 * Values run in ascending order; the first two lie in a far lower range than the seven after
	 * them.
	 */
	public static final int[] circlePageIndicatorAttrs = {16842948, 16842964, 2130772006, 2130772007, 2130772008, 2130772009,
			2130772010, 2130772011, 2130772012};
	public static final int[] attrsB = {2130771986, 2130771987, 2130771988};
	public static final int[] attrsC = {2130771989, 2130771990, 2130771991, 2130771992};
	public static final int[] swipeListViewAttrs = {2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018,
			2130772019, 2130772020, 2130772021, 2130772022};
	public static final int[] attrsE = {2130771993, 2130771994, 2130771995};
	public static final int[] attrsF = {2130771983, 2130771984, 2130771985};
	/**
	 * Holds the same three values as attrsF but is a separate array object, so writing to one
	 * leaves the other unchanged.
	 */
	public static final int[] attrsG = {2130771983, 2130771984, 2130771985};
	public static final int[] attrsH = {2130771968, 2130771969, 2130771970, 2130771971};
	public static final int[] attrsI = {2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977};
	public static final int[] attrsJ = {2130772003, 2130772004, 2130772005};
	public static final int[] attrsK = {2130771978, 2130771979, 2130771980, 2130771981, 2130771982};
	public static final int[] attrsL = {2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001,
			2130772002};
}
