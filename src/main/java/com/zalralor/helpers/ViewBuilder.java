/*
 * Builds a toolbar button from the toolbar_button layout, labelled with a string resource, and
 * appends it to the given toolbar.
 */
package com.zalralor.helpers;

import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalralor.app_1984.R;

public class ViewBuilder {
  /**
   * Adds a button showing the string to the end of the toolbar.
   */
  public static View addFontIconToToolBar(Toolbar toolbar, int stringXmlResource) {
    // Inflating with the toolbar as parent but without attaching it resolves its layout
    // attributes; it is added only after its Toolbar params are set.
    View button = LayoutInflater.from(toolbar.getContext()).inflate(R.layout.toolbar_button, toolbar, false);
    ((TextView) button.findViewById(R.id.icon_toolbar_button)).setText(stringXmlResource);
    Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
    // END gravity puts the button on the trailing side, after the title.
    params.gravity = Gravity.END;
    toolbar.addView(button, params);
    return button;
  }
}
