/*
 * Sends analytics events through one tracker, built on first use with the settings' analytics id.
 * Each event has a category and a GAAction name.
 */
package com.zalralor.ga;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;

/**
 * Sends the app's events to Google Analytics under the settings' tracking id.
 */
public class GATrackingHelper {
  private static Tracker tracker;

  /**
   * Synchronized so all threads share the one tracker.
   */
  private static synchronized Tracker getTracker() {
    if (tracker == null) {
      tracker = GoogleAnalytics.getInstance(App.get()).newTracker(ConfigManager.get().getAnalyticsId());
    }
    return tracker;
  }

  private static void trackEvent(String category, GAAction action) {
    getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action.name()).build());
  }

  /**
   * E.g. "music" gives MUSIC_DETAIL; any other controller, null included, gives DETAIL.
   */
  public static GAScreen getDetailScreenByController(String controller) {
    for (GAScreen screen : GAScreen.values()) {
      if (screen.getController().equals(controller)) {
        return screen;
      }
    }
    return GAScreen.DETAIL;
  }

  public static void trackComment(GAScreen screen) {
    // The category is the screen's enum name, e.g. MUSIC_DETAIL with action COMMENT.
    trackEvent(screen.name(), GAAction.COMMENT);
  }

  public static void trackBuyEvent(GAAction action) {
    trackEvent("buy", action);
  }

  public static void trackPlayTrack() {
    trackEvent("music", GAAction.PLAY_TRACK);
  }
}
