/*
 * Stand-in for Twitter Kit's sign-in client (not served here, and a sign-in service is not rebuilt):
 * no Twitter sign-in is ever pending, so a result handed to it is only logged.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Intent;
import android.util.Log;

public class TwitterAuthClient {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TwitterAuthClient", "No Twitter sign-in pending for request " + requestCode + ", result " + resultCode);
    }
}
