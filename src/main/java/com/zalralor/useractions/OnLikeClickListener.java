package com.zalralor.useractions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the item's like count and this device's own like from the API; a click toggles the like.
 * Both requests run off the main thread and report to the callback on it.
 */
public class OnLikeClickListener implements View.OnClickListener {
    public static final String TAG = OnLikeClickListener.class.getName();

    private final String guid;
    private final String controller;
    private final OnUserActionLiked callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked callback) {
        this.guid = guid;
        this.controller = controller;
        this.callback = callback;
    }

    public void getLikesCount() {
        request(null);
    }

    @Override
    public void onClick(View v) {
        request("");
    }

    /**
     * GET reads the likes, POST toggles this device's like; both answer {"count": n, "liked": b}.
     */
    private void request(final String postBody) {
        final String url = HttpClient.apiUrl("likes", "guid", guid, "controller", controller,
                "device", PreferenceManager.get().getDeviceId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpClient.get().fetch(url, postBody);
                if (response == null) {
                    return;
                }
                try {
                    JSONObject likes = new JSONObject(response);
                    final int count = likes.getInt("count");
                    final boolean liked = likes.getBoolean("liked");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLikedSuccess(count, liked);
                        }
                    });
                } catch (JSONException e) {
                    L.e(TAG, "Bad likes: " + response, e);
                }
            }
        }).start();
    }
}
