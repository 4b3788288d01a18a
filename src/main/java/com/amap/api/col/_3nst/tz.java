/*
 * Debug logging helper: each method formats class, method and message as one line and passes it to
 * the matching android.util.Log level, but only while the static switch a is true.
 */
package com.amap.api.col._3nst;

import android.util.Log;

/**
 * 日志：a 为开关，打开时经 android.util.Log 输出。
 */
public class tz {
	/** 日志开关 */
	public static boolean a;

	/**
	 * Shared line format, e.g. ("ua", "draw", "ok") gives "ua.draw: ok".
	 */
	private static String text(String className, String methodName, String message) {
		return className + "." + methodName + ": " + message;
	}

	/** 调试日志 */
	public static void a(String tag, String className, String methodName, String message) {
		if (a) {
			Log.d(tag, text(className, methodName, message));
		}
	}

	/** 异常日志 */
	public static void a(String tag, String className, String methodName, String message, Throwable throwable) {
		// The throwable goes to Log.e, so its stack trace is printed with the message.
		if (a) {
			Log.e(tag, text(className, methodName, message), throwable);
		}
	}

	/** 信息日志 */
	public static void b(String tag, String className, String methodName, String message) {
		if (a) {
			Log.i(tag, text(className, methodName, message));
		}
	}

	/** 警告日志 */
	public static void c(String tag, String className, String methodName, String message) {
		if (a) {
			Log.w(tag, text(className, methodName, message));
		}
	}

	/** 销毁时调用；日志直接输出，无需释放 */
	public static void a() {
	}
}
