package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1984.R;

/**
 * Holds a screen's toolbar with its title and up button; the up button finishes the screen.
 */
public class ToolbarView extends FrameLayout {

  public ToolbarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    findViewById(R.id.up_button_layout).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((Activity) getContext()).finish();
      }
    });
  }

  public void setBg(Drawable background) {
    findViewById(R.id.toolbar).setBackground(background);
  }

  /**
   * Tints the toolbar's buttons: each LinearLayout in it whose first child is a TextView.
   */
  public void setIconsColor(int color) {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      View child = toolbar.getChildAt(i);
      if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof TextView) {
        ((TextView) ((LinearLayout) child).getChildAt(0)).setTextColor(color);
      }
    }
  }
}
