package com.zalralor.helpers;

import android.app.Application;

import com.zalralor.config.ConfigManager;

/**
 * The application: gives every helper its context.
 */
public class App extends Application {
  private static App instance;

  public static App get() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // Loading the settings stores the flags that services read from the preferences.
    ConfigManager.get();
  }
}
