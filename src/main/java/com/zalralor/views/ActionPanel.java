/*
 * Creates action buttons with their click listeners and lays out a set of them along the panel,
 * replacing any previous set.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of action buttons under a detail screen's header.
 */
public class ActionPanel extends LinearLayout {

  public ActionPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
    ActionButton button = new ActionButton(getContext(), type);
    button.setOnClickListener(listener);
    return button;
  }

  public void setUpActionButtons(ActionButton[] buttons) {
    // Clearing first lets the setup run again without duplicating buttons.
    removeAllViews();
    for (ActionButton button : buttons) {
      // Zero size with weight 1 splits the space equally: four buttons get a quarter each.
      addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
  }
}
