/*
 * Shared state for the app's screens: the config and preference managers, the shown item's id,
 * title, image and comment type, and the toolbar with its added buttons. Subclasses call init
 * before using the managers and initToolBar before adding toolbar buttons.
 */
package com.zalralor.framework;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zalralor.app_1984.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ViewBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the managers, the item the screen shows and its toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected List<View> toolbarButtons = new ArrayList<>();
    protected ConfigManager confMan;
    protected PreferenceManager prefMan;
    protected Context context;

    protected String title;
    protected String imageUrl;
    protected String itemId;
    protected String commentType;

    /**
     * Must run before confMan or prefMan is read; both come from process-wide singletons.
     */
    protected void init() {
        confMan = ConfigManager.get();
        prefMan = PreferenceManager.get();
        context = this;
    }

    /**
     * Finds the toolbar of the content view; its up button (in ToolbarView) finishes the screen.
     */
    protected void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Needs initToolBar first. On a collapsing details screen the icon takes the theme's action
     * panel colour. Each button is kept in toolbarButtons.
     */
    protected View addTextButtonToToolBar(int textResource, boolean collapsingDetailsScreen) {
        View button = ViewBuilder.addFontIconToToolBar(toolbar, textResource);
        if (collapsingDetailsScreen) {
            ((TextView) button.findViewById(R.id.icon_toolbar_button))
                    .setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }
        toolbarButtons.add(button);
        return button;
    }
}
