/*
 * Holds a coder's output byte buffer and the current write position in it.
 */
package com.calderio.tax.base64;

abstract class Base64Coder {
	public byte buffer[];
	public int position;
}
