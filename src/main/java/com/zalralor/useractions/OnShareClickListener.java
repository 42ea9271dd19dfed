package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.UrlUtils;

/**
 * Opens the share sheet with the item's deep link.
 */
public class OnShareClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String guid;
    private final String shareType;
    private final GAScreen gaScreen;

    public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen gaScreen) {
        this.activity = activity;
        this.guid = guid;
        this.shareType = shareType;
        this.gaScreen = gaScreen;
    }

    @Override
    public void onClick(View v) {
        execute();
    }

    public void execute() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, UrlUtils.buildMoroUrl(gaScreen.getController(), null, guid, shareType));
        activity.startActivity(Intent.createChooser(share, null));
    }
}
