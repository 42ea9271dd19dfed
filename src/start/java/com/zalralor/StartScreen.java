/*
 * Runs one screen under Robolectric from the command line. It starts or reuses the API server and
 * builds the launcher or named activity with extras from system properties, optionally streaming a
 * URL first. It then lets the main looper settle, prints the visible texts and notifications and
 * saves a PNG of the decor view. Looper time is advanced in steps alongside real sleeps, so
 * background threads and queued main-thread work both make progress.
 */
package com.zalralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.app_1984.R;
import com.zalralor.helpers.App;
import com.zalralor.mediaplayer.DownloadThread;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;

import api.ApiServer;

/**
 * The start command, the host's part: Robolectric stands in for the device. It starts a screen the
 * way Android would, prints the texts it shows and writes a PNG of it.
 *   mvn test -Dtest=StartScreen [-Dscreen=CLASS] [-Dextras=key=value,...] [-Dstream=URL] [-Dpng=FILE]
 * Without -Dscreen it starts the launcher activity. The API server stand-in runs in-process on the
 * settings' port unless one runs there already. -Dstream first plays that URL through the player
 * (the "guid", "song" and "artist" extras describe it), with its notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        ApiServer server = null;
        // A BindException means the port is taken; the run then uses the server already there, and
        // server stays null so nothing is stopped at the end.
        try {
            server = new ApiServer(ApiServer.DEFAULT_PORT);
            server.start();
        } catch (BindException running) {
            System.out.println("Using the API server on port " + ApiServer.DEFAULT_PORT);
        }
        try {
            Context app = App.get();
            String screen = System.getProperty("screen");
            Intent intent = screen == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, screen);
            // Each pair splits at its first '=': "guid=a=b" gives key guid and value "a=b"; pairs
            // without '=' are skipped, including the empty default.
            for (String pair : System.getProperty("extras", "").split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            if (System.getProperty("stream") != null) {
                play(intent, System.getProperty("stream"));
            }
            // The class name is read from the intent's component, so the launcher intent and
            // -Dscreen take the same path; setup runs the lifecycle up to a visible activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Thirty steps of 100 ms, about 3 s, for loading work to finish.
            settle(30);
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + activity.getClass().getName() + " shows:");
            print(root);
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.println("Notification: " + n.tickerText);
            }
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // A cross-fade starts its clock at its first draw: draw, let it run, draw again.
            root.draw(new Canvas(picture));
            settle(5);
            root.draw(new Canvas(picture));
            // Defaults to target/screen.png, relative to the working directory.
            File png = new File(System.getProperty("png", "target/screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            // Stops only a server that this run started.
            if (server != null) {
                server.stop();
            }
        }
    }

    private static void play(Intent intent, String url) throws InterruptedException {
        // The guid names the cached file; without one it is stream.mp3.
        String guid = intent.hasExtra("guid") ? intent.getStringExtra("guid") : "stream";
        File cached = new File(App.get().getCacheDir() + DownloadThread.SAVE_DIR, guid + ".mp3");
        // Registers media info for that path, 180000 ms long with no preparation delay, so the
        // shadow player treats the file as a 3-minute source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MediaPlayerHelper.getInstance().startStreaming(new DataRow().setValue(R.string.K_GUID, guid)
                .setValue(R.string.K_TITLE, intent.getStringExtra("song")).setValue(R.string.K_ARTIST, intent.getStringExtra("artist"))
                .setValue(R.string.K_MUSIC_URL, url));
        // startStreaming asked for the notification service, which Robolectric only records; the
        // service is built and started here from the recorded intent.
        Intent service = shadowOf((Application) App.get()).getNextStartedService();
        Robolectric.buildService(MediaPlayerNotificationService.class, service).create().startCommand(0, 1);
        // Up to 100 steps of about 100 ms, roughly 10 s, for the download to buffer and the player
        // to reach PLAYING.
        for (int i = 0; i < 100 && !MediaPlayerHelper.getInstance().isPlaying(); i++) {
            settle(1);
        }
        System.out.println(MediaPlayerHelper.getInstance().isPlaying() ? "Playing " + url : "Not playing " + url);
    }

    private static void settle(int times) throws InterruptedException {
        // Each step sleeps in real time so other threads can run, then advances the main looper's
        // clock by the same 100 ms and runs whatever is due.
        for (int i = 0; i < times; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View view) {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Buttons print in brackets, e.g. "  [Buy]"; other texts print indented.
            System.out.println(view instanceof Button ? "  [" + text + "]" : "  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
