package com.zalralor.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Shows the user behind a map avatar: the app has no profile screen, so a dialog names them.
 */
public class OnAvatarClickListener implements View.OnClickListener {
  private final Activity activity;
  private final String deviceId;
  private final String nickname;

  public OnAvatarClickListener(Activity activity, String deviceId, String nickname) {
    this.activity = activity;
    this.deviceId = deviceId;
    this.nickname = nickname;
  }

  @Override
  public void onClick(View v) {
    new AlertDialog.Builder(activity)
        .setTitle(Utils.isEmpty(nickname) ? deviceId : nickname)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
