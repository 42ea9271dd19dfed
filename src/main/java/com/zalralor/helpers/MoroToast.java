package com.zalralor.helpers;

import android.widget.Toast;

/**
 * Toasts by id: a new toast replaces the one still showing under the same id.
 */
public class MoroToast {
  private static Toast current;
  private static int currentId;

  public static void makeText(int textResource, int duration, int id) {
    if (current != null && currentId == id) {
      current.cancel();
    }
    current = Toast.makeText(App.get(), textResource, duration);
    currentId = id;
    current.show();
  }
}
