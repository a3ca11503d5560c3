/*
 * Thin static wrapper over android.util.Log: each method forwards its message at one priority
 * level when the debug flag is set, using the fixed default tag, a tag the caller supplies, or the
 * simple name of a class passed in.
 */
package com.evmeza.mayiyihuo.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger=====";
    /**
     * The flag is a constant true, so every call below currently reaches Log.
     */
    private static final boolean debug = true;

    public static void i(String msg) {
        if(debug) Log.i(TAG, msg);
    }

    /**
     * The TAG parameter shadows the field, so the caller's tag is used instead of the default.
     */
    public static void i(String TAG, String msg) {
        if(debug) Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if(debug) Log.d(TAG, msg);
    }

    public static void d(String TAG, String msg) {
        if(debug) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if(debug) Log.e(TAG, msg);
    }

    public static void e(String TAG, String msg) {
        if(debug) Log.e(TAG, msg);
    }

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void d(Class<?> cls, String msg) {
        if(debug) Log.d(makeLogTag(cls), msg);
    }

    public static void e(Class<?> cls, String msg) {
        if(debug) Log.e(makeLogTag(cls), msg);
    }

    public static void i(Class<?> cls, String msg) {
        if(debug) Log.i(makeLogTag(cls), msg);
    }

    public static void v(Class<?> cls, String msg) {
        if(debug) Log.v(makeLogTag(cls), msg);
    }

    public static void w(Class<?> cls, String msg) {
        if(debug) Log.w(makeLogTag(cls), msg);
    }

}
