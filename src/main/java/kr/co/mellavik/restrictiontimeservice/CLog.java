/*
 * Wraps android.util.Log so each call writes only while the static Debug flag is true, checked at
 * call time. Overloads take a tag or fall back to TAG, and err logs an exception's message under
 * ERROR_TAG. Appending "" turns a null message into the text "null".
 */
package kr.co.mellavik.restrictiontimeservice;

import android.util.Log;

public class CLog {

	/**
	 * Starts false, so nothing is logged until code sets it to true.
	 */
	public static boolean Debug = false;

	public static final String ERROR_TAG = "Mellavik ERROR LOG";
	public static final String TAG = "Mellavik Log";

	// TAG 기능 넣은 버전
	public static void e(String TAG, String msg) {

		if (Debug)
			Log.e(TAG, msg + "");
	}

	public static void i(String TAG, String msg) {

		if (Debug)
			Log.i(TAG, msg + "");
	}

	public static void d(String TAG, String msg) {

		if (Debug)
			Log.d(TAG, msg + "");
	}

	public static void v(String TAG, String msg) {

		if (Debug)
			Log.v(TAG, msg + "");
	}

	public static void w(String TAG, String msg) {

		if (Debug)
			Log.w(TAG, msg + "");
	}

	// TAG 가 없는 버전
	public static void e(String msg) {

		if (Debug)
			Log.e(TAG, msg + "");
	}

	public static void i(String msg) {

		if (Debug)
			Log.i(TAG, msg + "");
	}

	public static void d(String msg) {

		if (Debug)
			Log.d(TAG, msg + "");
	}

	public static void v(String msg) {

		if (Debug)
			Log.v(TAG, msg + "");
	}

	public static void w(String msg) {

		if (Debug)
			Log.w(TAG, msg + "");
	}

	// TAG 가 없는 버전
	public static void err(Exception e) {

		if (Debug)
			Log.e(ERROR_TAG, e.getMessage() + "");
	}

}
