/*
 * Inflates the action_button layout into itself, labels it from the type's string resource and
 * keeps the counter view so its text and visibility can change later.
 */
package com.zalralor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1984.R;

/**
 * A button of the action panel: its label, coloured while selected, and a counter.
 */
public class ActionButton extends LinearLayout {

  public enum Type {
    SHARE(R.string.action_share),
    FAVORITE(R.string.action_favorite),
    LIKE(R.string.action_like),
    COMMENT(R.string.action_comment);

    /**
     * String resource id of the button's label.
     */
    final int label;

    Type(int label) {
      this.label = label;
    }
  }

  private final TextView counter;

  public ActionButton(Context context, Type type) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.action_button, this);
    ((TextView) findViewById(R.id.action_label)).setText(type.label);
    counter = (TextView) findViewById(R.id.action_counter);
  }

  public void setCounterValue(String value) {
    counter.setText(value);
  }

  public void setCounterVisible(boolean visible) {
    // GONE rather than INVISIBLE, so a hidden counter gives up its space.
    counter.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
