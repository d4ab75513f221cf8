/*
 * Holds the prefix that NotificationUtils builds its log tag from.
 */
package com.dormetix.common;

public class Constant {
	public static final String TAG_PREFIX = "HolaCommon.";
}
