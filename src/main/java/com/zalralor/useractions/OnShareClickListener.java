package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.UrlUtils;

/**
 * Opens the share sheet with the item's deep link, which names the controller of the detail screen
 * that made the listener; the analytics screen only names the screen.
 */
public class OnShareClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String guid;
    private final String shareType;

    public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen gaScreen) {
        this.activity = activity;
        this.guid = guid;
        this.shareType = shareType;
    }

    @Override
    public void onClick(View v) {
        execute();
    }

    public void execute() {
        String controller = activity instanceof BaseDetailActivity
                ? ((BaseDetailActivity) activity).getController()
                : ((BaseDetailMvpActivity<?, ?>) activity).getController();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, UrlUtils.buildMoroUrl(controller, null, guid, shareType));
        activity.startActivity(Intent.createChooser(share, null));
    }
}
