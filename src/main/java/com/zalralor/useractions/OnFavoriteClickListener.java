/*
 * Flips a boolean preference, keyed by controller and guid, on each click and reports the new
 * value to the callback.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

/**
 * Toggles the item's favourite flag, stored under the key the detail screens read.
 */
public class OnFavoriteClickListener implements View.OnClickListener {
    private final String key;
    private final OnUserActionFavorite callback;

    public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite callback) {
        // Key has the form "favortie_<controller>_<guid>", spelled as it is, e.g.
        // "favortie_music_f1"; readers must build the same string.
        this.key = Strings.build("favortie", "_", controller, "_", guid);
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        boolean isFavorite = !PreferenceManager.get().getBoolean(key);
        PreferenceManager.get().setBoolean(key, isFavorite);
        callback.onFavoriteSuccess(isFavorite);
    }
}
