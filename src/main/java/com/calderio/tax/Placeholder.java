/*
 * Declares an empty package-private final class with no members.
 */
package com.calderio.tax;

final class Placeholder {
}
