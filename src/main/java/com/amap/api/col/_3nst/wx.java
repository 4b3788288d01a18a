/*
 * Keeps one private SharedPreferences file per file name: a saves a value, b with a default reads
 * it, and b without a default removes the key. The stored type follows the value, so a Long stays
 * long and anything else becomes its String.valueOf text.
 */
package com.amap.api.col._3nst;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写（保存各订单的服务开始时间）。
 */
public class wx {

	private static SharedPreferences preferences(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** 保存；Long 按 long 保存，其余按字符串 */
	public static void a(Context context, String fileName, String key, Object value) {
		SharedPreferences.Editor editor = preferences(context, fileName).edit();
		if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Non-Long values, including Integer and null, are stored as text, so 5 becomes "5".
			editor.putString(key, String.valueOf(value));
		}
		// apply() updates memory at once and writes to disk in the background, so a read right
		// after this one sees the new value.
		editor.apply();
	}

	/** 读取；没有保存过时返回默认值 */
	public static Object b(Context context, String fileName, String key, Object defaultValue) {
		SharedPreferences preferences = preferences(context, fileName);
		if (!preferences.contains(key)) {
			return defaultValue;
		}
		// The default's type picks the getter, so it must match the type that a stored.
		if (defaultValue instanceof Long) {
			return preferences.getLong(key, (Long) defaultValue);
		}
		return preferences.getString(key, String.valueOf(defaultValue));
	}

	/** 删除；还没有订单号（key 为 null）时无事可做 */
	public static void b(Context context, String fileName, String key) {
		if (key == null) {
			return;
		}
		preferences(context, fileName).edit().remove(key).apply();
	}
}
