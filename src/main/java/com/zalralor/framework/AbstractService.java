/*
 * Base for started services: onBind returns null, so none can be bound, and prefMan is ready once
 * super.onCreate has run.
 */
package com.zalralor.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalralor.helpers.PreferenceManager;

/**
 * Base of the app's started services; none binds.
 */
public abstract class AbstractService extends Service {
    protected PreferenceManager prefMan;

    @Override
    public void onCreate() {
        super.onCreate();
        prefMan = PreferenceManager.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
