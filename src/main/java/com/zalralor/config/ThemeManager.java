package com.zalralor.config;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zalralor.app_1984.R;
import com.zalralor.helpers.App;

/**
 * The theme colours of the settings file, each read by its K_ string resource.
 */
public class ThemeManager {
  private static final ThemeManager instance = new ThemeManager();

  public static final DrawableFactory FACTORY = new DrawableFactory();

  public static ThemeManager get() {
    return instance;
  }

  /**
   * Black for a colour the theme does not give.
   */
  public int getColor(int keyResId) {
    String color = ConfigManager.get().getTheme().optString(App.get().getString(keyResId));
    return color.isEmpty() ? Color.BLACK : Color.parseColor(color);
  }

  public static class DrawableFactory {
    /**
     * The toolbar background in the navigation bar colour. Every caller passes false; the flag
     * changes nothing.
     */
    public Drawable newActionBarBackground(boolean translucent) {
      return new ColorDrawable(get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
    }
  }
}
