/*
 * Exposes a single integer count that implementers report.
 */
package com.calderio.tax;

public interface Countable {
    int count();
}
