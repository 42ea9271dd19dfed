package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored flags and values, in its default shared preferences.
 */
public class PreferenceManager {
  private static PreferenceManager instance;

  private final SharedPreferences prefs;

  public static PreferenceManager get() {
    if (instance == null) {
      instance = new PreferenceManager();
    }
    return instance;
  }

  private PreferenceManager() {
    prefs = App.get().getSharedPreferences(App.get().getPackageName() + "_preferences", Context.MODE_PRIVATE);
  }

  public boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  public void setBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  public String getString(String key) {
    return prefs.getString(key, null);
  }
}
