package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored flags and values, in its default shared preferences.
 */
public class PreferenceManager {
  private static PreferenceManager instance;

  public static PreferenceManager get() {
    if (instance == null) {
      instance = new PreferenceManager();
    }
    return instance;
  }

  private SharedPreferences prefs() {
    return App.get().getSharedPreferences(App.get().getPackageName() + "_preferences", Context.MODE_PRIVATE);
  }

  public boolean getBoolean(String key) {
    return prefs().getBoolean(key, false);
  }

  public void setBoolean(String key, boolean value) {
    prefs().edit().putBoolean(key, value).apply();
  }

  public String getString(String key) {
    return prefs().getString(key, null);
  }

  /**
   * The id that tells this device to the API, made and stored on first use.
   */
  public String getDeviceId() {
    String id = getString("device_id");
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs().edit().putString("device_id", id).apply();
    }
    return id;
  }
}
