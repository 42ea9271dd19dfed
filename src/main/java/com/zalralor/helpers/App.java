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
    // Services read this setting from the preferences.
    PreferenceManager.get().setBoolean("has_music_section", ConfigManager.get().hasMusicSection());
  }
}
