/*
 * Holds lower-case APN name prefixes as constants for comparisons made elsewhere in the app.
 */
package com.calderio.tax;

/**
 * APN name prefixes (lower case) that AppConfig.selectServerForNetwork compares with.
 */
final class ApnNames {
	static final String cmwap = "cmwap";
	static final String wap3g = "3gwap";
	static final String uniwap = "uniwap";
	static final String ctwap = "ctwap";
}
