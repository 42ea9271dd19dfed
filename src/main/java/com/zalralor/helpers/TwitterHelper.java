/*
 * Keeps one TwitterAuthClient, made on first use, and forwards activity results to it so that a
 * sign-in started through that client can complete.
 */
package com.zalralor.helpers;

import android.content.Intent;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Hands sign-in results back to Twitter's auth client.
 */
public class TwitterHelper {
  private static TwitterAuthClient authClient;

  public static TwitterAuthClient getAuthClient() {
    if (authClient == null) {
      authClient = new TwitterAuthClient();
    }
    return authClient;
  }

  public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
    getAuthClient().onActivityResult(requestCode, resultCode, data);
  }
}
