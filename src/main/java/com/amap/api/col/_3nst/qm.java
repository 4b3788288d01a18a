/*
 * Reports an exception by logging it at error level under the sctx_exception tag, labelled with
 * the class and method name.
 */
package com.amap.api.col._3nst;

import android.util.Log;

/**
 * 异常上报：经 android.util.Log 输出。
 */
public class qm {
	private static final String TAG = "sctx_exception";

	public static void c(Throwable throwable, String className, String methodName) {
		Log.e(TAG, className + "." + methodName, throwable);
	}
}
