/*
 * Loads the app settings once from the config.json asset and answers typed lookups from the parsed
 * JSON. Every getter uses JSONObject's opt methods, so a missing key gives an empty string, false,
 * or null for the theme instead of throwing. The first get() needs App.get(), so it must come
 * after App.onCreate has set the instance.
 */
package com.zalralor.config;

import com.zalralor.helpers.App;
import com.zalralor.helpers.L;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's settings, read once from the asset config.json.
 */
public class ConfigManager {
  public static final String TAG = ConfigManager.class.getName();
  public static final String SETTINGS_FILE = "config.json";

  private static ConfigManager instance;

  private final JSONObject settings;

  public static synchronized ConfigManager get() {
    if (instance == null) {
      instance = new ConfigManager();
    }
    return instance;
  }

  /**
   * Any failure is logged and leaves an empty object, so every setting falls back to its default.
   * This includes an empty file, where Scanner.next() throws.
   */
  private ConfigManager() {
    JSONObject read = new JSONObject();
    try (InputStream in = App.get().getAssets().open(SETTINGS_FILE)) {
      read = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    } catch (Exception e) {
      L.e(TAG, "Failed to read " + SETTINGS_FILE, e);
    }
    settings = read;
  }

  JSONObject getTheme() {
    return settings.optJSONObject("theme");
  }

  public String getApiUrl() {
    return settings.optString("api_url");
  }

  public String getAnalyticsId() {
    return settings.optString("analytics_id");
  }

  public boolean hasMusicSection() {
    return settings.optBoolean("has_music_section");
  }

  public boolean isSharingFeatureEnabled() {
    return settings.optBoolean("sharing_enabled");
  }

  public boolean isCommentFeatureEnabled() {
    return settings.optBoolean("comments_enabled");
  }
}
