/*
 * Drives MusicDetailActivity under Robolectric. It covers the header blurred from the playing
 * item, the app bar colours when collapsed and expanded, the photo preview and the buy link online
 * and offline. It also covers activity result routing, favourites kept across screens and the
 * single tab. Images come from a local HTTP server that serves the placeholder PNG, and waits run
 * the main looper.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;
import com.zalralor.TestSupport;
import com.zalralor.app_1984.R;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    /**
     * Events the bus delivers to onResult while this test is registered.
     */
    private final List<ActivityResultEvent> busEvents = new ArrayList<>();

    /**
     * Builds the screen through its whole startup, with guid, song "Song <guid>", artist "Artist"
     * and a buy_url made from the guid.
     */
    static MusicDetailActivity start(String guid) {
        Intent intent = new Intent(App.get(), MusicDetailActivity.class)
                .putExtra("guid", guid).putExtra("song", "Song " + guid).putExtra("artist", "Artist")
                .putExtra("buy_url", "http://shop.example/" + guid);
        return Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs everything due in the next second of looper time, so the app bar changes are
        // applied before they are asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int upColor(MusicDetailActivity activity) {
        // The up button's first child TextView; its text colour is the tint the toolbar applies to
        // its icons.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.up_button_layout)).getChildAt(0)).getCurrentTextColor();
    }

    @Subscribe
    public void onResult(ActivityResultEvent event) {
        busEvents.add(event);
    }

    @Test
    public void showsItemCollapsesAndPreviewsPhoto() throws Exception {
        byte[] png;
        // The placeholder drawable's bytes are served for every path, so any URL answers with a
        // valid image.
        try (InputStream in = App.get().getResources().openRawResource(R.drawable.placeholder)) {
            png = in.readAllBytes();
        }
        HttpServer images = TestSupport.serve(png);
        String full = TestSupport.url(images, "/full.png");
        DataRow item = new DataRow().setValue(R.string.K_GUID, "g6").setValue(R.string.K_FULLSIZE, full)
                .setValue(R.string.K_MUSIC_URL, "file:///dev/null");
        // Streaming g6 first makes it the playing item, whose full-size image the screen's header
        // uses.
        MediaPlayerHelper.getInstance().startStreaming(item);
        MusicDetailActivity activity = start("g6");
        // The playing item's image, blurred to the width of the device and the height of the app bar,
        // becomes the header.
        TestSupport.await(() -> activity.appBarLayout.getBackground() instanceof GlideBitmapDrawable);
        Bitmap header = ((GlideBitmapDrawable) activity.appBarLayout.getBackground()).getBitmap();
        assertEquals(Utils.getDeviceWidth(), header.getWidth());
        assertEquals(activity.appBarLayout.getLayoutParams().height, header.getHeight());
        assertEquals("Song g6", activity.titleTV.getText().toString());
        assertEquals("Artist", activity.descriptionTV.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gradient_layout).getVisibility());

        activity.expandAppbarLayout(false);
        idle();
        // Collapsed, the toolbar is opaque #37474F with a #FFC107 up icon; expanded, it is
        // transparent with a white one.
        assertEquals(Color.parseColor("#37474F"), ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        assertEquals(Color.parseColor("#FFC107"), upColor(activity));
        activity.expandAppbarLayout(true);
        idle();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        assertEquals(Color.WHITE, upColor(activity));

        activity.thumbnailIV.performClick();
        // A thumbnail click opens PhotoViewActivity with the full-size URL as its thumbnail extra.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(full, preview.getStringExtra("thumbnail"));

        // Turned, the same image is blurred anew to the wider screen, not reused from the cache.
        RuntimeEnvironment.setQualifiers("+land");
        MusicDetailActivity turned = start("g6");
        TestSupport.await(() -> turned.appBarLayout.getBackground() instanceof GlideBitmapDrawable);
        images.stop(0);
        // A bitmap whose width matches the landscape device width shows the blur was made again
        // for the new width.
        assertEquals(Utils.getDeviceWidth(), ((GlideBitmapDrawable) turned.appBarLayout.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void buyButtonOpensLinkOnlyOnline() {
        MusicDetailActivity activity = start("b1");
        activity.buyButton.performClick();
        // Online, the started intent's data is the buy_url.
        assertEquals("http://shop.example/b1", shadowOf(activity).getNextStartedActivity().getDataString());

        // A null active network makes Utils.isNetworkUp false, so the next click starts nothing
        // and shows the offline toast instead.
        shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.buyButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(App.get().getString(R.string.not_available_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routesActivityResults() {
        MusicDetailActivity activity = start("r1");
        ActivityResultBus.getInstance().register(this);
        // Before the age gate is passed, neither request 140 nor request 216 with result 7 starts
        // anything.
        activity.onActivityResult(140, 1, null);
        activity.onActivityResult(216, 7, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Writes age_gate=passed into the default shared preferences file, <package>_preferences;
        // commit writes it synchronously, before the next call.
        App.get().getSharedPreferences(App.get().getPackageName() + "_preferences", 0).edit().putString("age_gate", "passed").commit();
        // Once the gate is passed, result 6 still starts nothing, while result 7 opens the share
        // chooser with the music deep link.
        activity.onActivityResult(216, 6, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onActivityResult(216, 7, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("moro://music?id=r1&data_type=app", share.getStringExtra(Intent.EXTRA_TEXT));

        // Request code 5 reaches the bus after idling; since only one event arrives, requests 140
        // and 216 were not forwarded to it.
        activity.onActivityResult(5, 3, null);
        idle();
        ActivityResultBus.getInstance().unregister(this);
        assertEquals(1, busEvents.size());
        assertEquals(5, busEvents.get(0).getRequestCode());
    }

    @Test
    public void favouriteIsStoredAcrossRestarts() {
        MusicDetailActivity activity = start("f1");
        // The favourite is stored per guid, so a new f1 screen starts selected and an f2 screen
        // does not.
        activity.actionFavorite.performClick();
        assertTrue(activity.actionFavorite.isSelected());
        assertTrue(start("f1").actionFavorite.isSelected());
        assertTrue(!start("f2").actionFavorite.isSelected());
    }

    @Test
    public void commentButtonSwitchesToCommentsTab() {
        MusicDetailActivity activity = start("c1");
        activity.actionComment.performClick();
        // The comment click selects the lone tab, at index 0, and its custom view.
        assertEquals(0, activity.getViewPager().getCurrentItem());
        assertTrue(activity.tabLayout.getTabAt(0).getCustomView().isSelected());
        // One tab only: the strip is hidden and the app bar shrinks by its height.
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        float density = App.get().getResources().getDisplayMetrics().density;
        // Worked: a 240 dp app bar minus the 48 dp strip is 192 dp, times the density; at density
        // 1 that is 192 px.
        assertEquals(Math.round((240 - 48) * density), activity.appBarLayout.getLayoutParams().height);
    }
}
