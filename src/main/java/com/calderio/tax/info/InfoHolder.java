/*
 * Declares an empty, final class with no members; it cannot be subclassed.
 */
package com.calderio.tax.info;

public final class InfoHolder {
}
