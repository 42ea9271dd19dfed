/*
 * Static helpers for string checks, plus the device width and connectivity, which are read through
 * the context App.get() returns.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalralor.app_1984.R;

public class Utils {
  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  public static boolean isNumeric(String text) {
    // Needs at least one digit and nothing else: "12" passes, while "", "-1" and "1.5" fail.
    return text != null && text.matches("\\d+");
  }

  public static int getDeviceWidth() {
    return App.get().getResources().getDisplayMetrics().widthPixels;
  }

  public static boolean isNetworkUp() {
    ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // No active network gives null, which counts as down.
    return info != null && info.isConnected();
  }

  public static int getPlaceholderId() {
    return R.drawable.placeholder;
  }
}
