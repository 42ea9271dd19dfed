package com.zalralor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalralor.app_1984.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.TestSupport;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final MediaPlayerHelper helper = MediaPlayerHelper.getInstance();
    private final List<MediaPlayerStates> states = new CopyOnWriteArrayList<>();
    private final IMediaPlayerObserver observer = new MediaPlayerObserverAdapter() {
        @Override
        public void handleStateChanged(MediaPlayerStates state) {
            states.add(state);
        }
    };
    private HttpServer streams;

    @Before
    public void freshPlayer() throws Exception {
        java.lang.reflect.Field streamer = MediaPlayerTask.class.getDeclaredField("mediaStreamer");
        streamer.setAccessible(true);
        streamer.set(null, null);
        java.lang.reflect.Field service = MediaPlayerHelper.class.getDeclaredField("mediaPlayerService");
        service.setAccessible(true);
        service.set(helper, null);
        helper.registerObserver(observer);
        streams = TestSupport.serve(new byte[200000]);
    }

    @After
    public void stop() {
        helper.unRegisterObserver(observer);
        streams.stop(0);
    }

    private DataRow item(String guid) {
        File cached = new File(App.get().getCacheDir() + DownloadThread.SAVE_DIR, guid + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return new DataRow().setValue(R.string.K_GUID, guid).setValue(R.string.K_TITLE, "Song " + guid)
                .setValue(R.string.K_ARTIST, "Artist " + guid)
                .setValue(R.string.K_MUSIC_URL, TestSupport.url(streams, "/" + guid + ".mp3"));
    }

    /** Waits for the state, then returns the states told till then and forgets them. */
    private List<MediaPlayerStates> awaitState(MediaPlayerStates state) throws InterruptedException {
        TestSupport.await(() -> !states.isEmpty() && states.get(states.size() - 1) == state);
        List<MediaPlayerStates> told = new java.util.ArrayList<>(states);
        states.clear();
        return told;
    }

    @Test
    public void streamsPausesResumesAndSkips() throws Exception {
        DataRow a = item("a");
        helper.startStreaming(a);
        assertEquals(MediaPlayerStates.LOADING, awaitState(MediaPlayerStates.PLAYING).get(0));
        assertTrue(helper.isPlaying() && helper.isStreamAlreadyPlaying("a") && !helper.isStreamAlreadyPlaying("b"));
        helper.togglePlay();
        awaitState(MediaPlayerStates.PAUSED);
        helper.togglePlay();
        awaitState(MediaPlayerStates.PLAYING);

        helper.startStreaming(item("b"));
        assertTrue(awaitState(MediaPlayerStates.PLAYING).contains(MediaPlayerStates.SHOW_NEXT));
        assertEquals(2, helper.getPlaylistCount());
        helper.playNextItem();
        awaitState(MediaPlayerStates.PLAYING);
        assertTrue(helper.getCurrentPlayingItem() == a);
    }

    @Test
    public void toggleDoesNothingWhileLoading() throws Exception {
        assertFalse(helper.isStreamAlreadyPlaying("x"));
        DataRow empty = item("x").setValue(R.string.K_MUSIC_URL, "file:///dev/null");
        helper.startStreaming(empty);
        helper.togglePlay();
        awaitState(MediaPlayerStates.LOADING);
        assertEquals(MediaPlayerStates.LOADING, MediaPlayerTask.getMediaStreamer().getPlayerState());
    }

    @Test
    public void notificationFollowsAndDrivesPlayer() throws Exception {
        ServiceController<MediaPlayerNotificationService> controller = Robolectric.buildService(MediaPlayerNotificationService.class).create();
        NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        helper.startStreaming(item("n1"));
        helper.startStreaming(item("n2"));
        awaitState(MediaPlayerStates.PLAYING);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Now playing: Song n2 - Artist n2", notification.tickerText.toString());
        TextView track = (TextView) notification.contentView.apply(App.get(), null).findViewById(R.id.track);
        assertEquals("Song n2", track.getText().toString());
        assertEquals(MusicDetailActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.withIntent(new Intent(MediaPlayerNotificationService.ACTION_PAUSE)).startCommand(0, 1);
        awaitState(MediaPlayerStates.PAUSED);
        PreferenceManager.get().setBoolean("has_music_section", false);
        controller.withIntent(new Intent(MediaPlayerNotificationService.ACTION_PLAY)).startCommand(0, 2);
        awaitState(MediaPlayerStates.PLAYING);
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        controller.withIntent(new Intent(MediaPlayerNotificationService.ACTION_NEXT)).startCommand(0, 3);
        awaitState(MediaPlayerStates.PLAYING);
        assertEquals("n1", helper.getCurrentPlayingItem().getValue(R.string.K_GUID));

        controller.withIntent(new Intent(MediaPlayerNotificationService.ACTION_CANCEL)).startCommand(0, 4);
        awaitState(MediaPlayerStates.PAUSED);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        controller.destroy();
    }

    @Test
    public void networkChangeRemovesNotification() throws Exception {
        ServiceController<MediaPlayerNotificationService> controller = Robolectric.buildService(MediaPlayerNotificationService.class).create();
        NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        helper.startStreaming(item("w1"));
        awaitState(MediaPlayerStates.PLAYING);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        App.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.await(() -> shadowOf(manager).getAllNotifications().isEmpty());
        controller.destroy();
    }

    @Test
    public void downloadCallsBackOncePastBuffer() throws Exception {
        int[] calls = new int[1];
        Handler handler = new Handler(Looper.getMainLooper());
        DataRow big = item("big");
        DownloadThread download = new DownloadThread(App.get(), handler, big, () -> calls[0]++);
        download.run();
        assertTrue(download.getFd().valid());
        DataRow small = item("small");
        streams.createContext("/small.mp3", exchange -> {
            exchange.sendResponseHeaders(200, DownloadThread.BUFFER_BEFORE_PLAY - 1);
            exchange.getResponseBody().write(new byte[DownloadThread.BUFFER_BEFORE_PLAY - 1]);
            exchange.close();
        });
        new DownloadThread(App.get(), handler, small, () -> calls[0] += 10).run();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, calls[0]);
        assertEquals(200000, new File(App.get().getCacheDir() + DownloadThread.SAVE_DIR, "big.mp3").length());
    }

    @Test
    public void homeShowsTrackAndTogglesPlay() throws Exception {
        helper.startStreaming(item("h1"));
        awaitState(MediaPlayerStates.PLAYING);
        Intent launch = App.get().getPackageManager().getLaunchIntentForPackage(App.get().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        HomeActivity home = controller.get();
        TextView track = (TextView) home.findViewById(R.id.track);
        TextView button = (TextView) home.findViewById(R.id.play_pause_button);
        assertEquals("Song h1", track.getText().toString());
        assertEquals("Pause", button.getText().toString());
        button.performClick();
        awaitState(MediaPlayerStates.PAUSED);
        assertEquals("Play", button.getText().toString());

        controller.newIntent(new Intent(App.get(), HomeActivity.class).putExtra("song", "Other").putExtra("artist", "Someone"));
        assertEquals("Other", track.getText().toString());
        controller.pause().stop().destroy();
    }
}
