package com.autonavi.foundation.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面间传递的参数 (key/values plus one flag with its value)
 *
 */
public class PageBundle {
    /**
     * This is a HashMap, so null values are accepted, and putting a key again replaces its value
     * whatever its type.
     */
    private final Map<String, Object> mValues = new HashMap<>();
    /**
     * Both are 0 by default, which is not FLAG_BACK_TO.
     */
    private int mFlags;
    private int mFlagsValue;

    public PageBundle() {
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        // A non-String value under the key, e.g. one from putObject, reads as null here; getObject
        // returns it.
        return value instanceof String ? (String) value : null;
    }

    public void putObject(String key, Object value) {
        mValues.put(key, value);
    }

    public Object getObject(String key) {
        return mValues.get(key);
    }

    /**
     * e.g. flag 4 with value n: "pop back to the n-th page from the top" (AMapPageUtil.startPage).
     */
    public void setFlags(int flag, int value) {
        // Only one flag is held, and a second call replaces both the flag and its value.
        mFlags = flag;
        mFlagsValue = value;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getFlagsValue() {
        return mFlagsValue;
    }
}
