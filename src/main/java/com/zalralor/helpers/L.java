/*
 * Thin wrappers that pass tag, message and throwable straight to android.util.Log.
 */
package com.zalralor.helpers;

import android.util.Log;

/**
 * Short names for android.util.Log.
 */
public class L {
  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void v(String tag, String msg) {
    Log.v(tag, msg);
  }

  public static void e(String tag, String msg, Throwable throwable) {
    Log.e(tag, msg, throwable);
  }
}
