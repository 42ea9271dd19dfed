/*
 * Stand-in for the result bus of a support-fragment library that no registry here serves: an Otto
 * bus (com.squareup:otto) whose postQueue posts on the main thread, so that a screen's activity
 * results reach the fragments that subscribe to them.
 */
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class ActivityResultBus extends Bus {
    private static ActivityResultBus instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ActivityResultBus getInstance() {
        if (instance == null) {
            instance = new ActivityResultBus();
        }
        return instance;
    }

    public void postQueue(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }
}
