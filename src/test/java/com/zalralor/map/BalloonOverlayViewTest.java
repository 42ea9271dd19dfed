/*
 * Checks map marker balloons. BalloonOverlayView shows the marker's title, hides an empty snippet,
 * loads an avatar from the row and names the user when the avatar is clicked.
 * LocationsBalloonOverlayView loads an icon, or hides it when the row gives none. Images come from
 * a local HTTP server that answers every path with the placeholder drawable's bytes, so each load
 * is a real network read. The tests wait for it and then check that the marker's info window was
 * asked to show.
 */
package com.zalralor.map;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.zalralor.app_1984.R;
import com.zalralor.TestSupport;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class BalloonOverlayViewTest {
    private HttpServer images;
    private String imageUrl;
    /**
     * An activity run through setup supplies the context, resources and dialog parent.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void serveImage() throws Exception {
        byte[] png;
        // The placeholder's raw bytes become the response body, so every requested path returns a
        // real image.
        try (InputStream in = activity.getResources().openRawResource(R.drawable.placeholder)) {
            png = in.readAllBytes();
        }
        images = TestSupport.serve(png);
        // The path is arbitrary because the server answers every path with the same body.
        imageUrl = TestSupport.url(images, "/a.png");
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        images.stop(0);
    }

    /**
     * A mock that answers only title and snippet, so the test can verify whether showInfoWindow
     * was called.
     */
    private static Marker marker(String title, String snippet) {
        Marker marker = mock(Marker.class);
        when(marker.getTitle()).thenReturn(title);
        when(marker.getSnippet()).thenReturn(snippet);
        return marker;
    }

    @Test
    public void balloonShowsMarkerAndAvatarThatNamesUser() throws Exception {
        BalloonOverlayView view = new BalloonOverlayView(activity, 20);
        Marker marker = marker("Title", "");
        view.setData(marker, new DataRow().setValue(R.string.K_PROFILE_IMAGE, imageUrl)
                .setValue(R.string.K_DEVICE_ID, "dev1").setValue(R.string.K_NICKNAME, "Nick"));
        assertEquals("Title", ((TextView) view.findViewById(R.id.balloon_item_title)).getText().toString());
        // An empty snippet hides its view.
        assertEquals(View.GONE, view.findViewById(R.id.balloon_item_snippet).getVisibility());
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        // Waits up to 5 s for the avatar to arrive from the local server.
        TestSupport.await(() -> avatar.getDrawable() != null);
        verify(marker).showInfoWindow();

        avatar.performClick();
        // The dialog is titled with the nickname; OnAvatarClickListener falls back to the device
        // id only when the nickname is empty.
        assertEquals("Nick", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void locationsBalloonLoadsIconOrHidesIt() throws Exception {
        LocationsBalloonOverlayView view = new LocationsBalloonOverlayView(activity, 20);
        Marker marker = marker("", "Snippet");
        view.setData(marker, new DataRow().setValue(R.string.K_ICON_IMGURL, imageUrl));
        // An empty title hides its view, just as an empty snippet does.
        assertEquals(View.GONE, view.findViewById(R.id.balloon_item_title).getVisibility());
        assertEquals("Snippet", ((TextView) view.findViewById(R.id.balloon_item_snippet)).getText().toString());
        ImageView icon = (ImageView) view.findViewById(R.id.avatar);
        TestSupport.await(() -> icon.getDrawable() != null);
        verify(marker).showInfoWindow();

        // Both "0" and an empty value mean no icon: the icon view is hidden and the info window is
        // never asked to show.
        for (String none : new String[] {"0", ""}) {
            LocationsBalloonOverlayView hidden = new LocationsBalloonOverlayView(activity, 20);
            Marker quiet = marker("T", "S");
            hidden.setData(quiet, new DataRow().setValue(R.string.K_ICON_IMGURL, none));
            assertEquals(View.GONE, hidden.findViewById(R.id.avatar).getVisibility());
            verify(quiet, never()).showInfoWindow();
        }
    }
}
