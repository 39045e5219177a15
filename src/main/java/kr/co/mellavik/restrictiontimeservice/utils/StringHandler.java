/*
 * Null-tolerant string checks used by the validation helpers.
 */
package kr.co.mellavik.restrictiontimeservice.utils;

public class StringHandler {
	/**
	 * True for null and for the empty string.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
