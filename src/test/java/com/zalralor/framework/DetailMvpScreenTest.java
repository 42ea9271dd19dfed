/*
 * Checks the MVP detail base through a minimal subclass. The subclass binds the toolbar and the
 * presenter, and its toolbar starts with colour 0. Its share link names its own controller and
 * favourite toggles. Destroying it clears the toolbar and the presenter's view.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zalralor.app_1984.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailMvpScreenTest {

    /**
     * A minimal screen using the activity_detail layout, item id mvp1, the news controller and one
     * Info tab; init and initAppBar follow setContentView.
     */
    public static class Screen extends BaseDetailMvpActivity<BaseMvpView, BaseMvpPresenter<BaseMvpView>> {
        @Override
        protected BaseMvpPresenter<BaseMvpView> createPresenter() {
            return new BaseMvpPresenter<>();
        }

        @Override
        public String getController() {
            return "news";
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_detail);
            itemId = "mvp1";
            init();
            initAppBar(true);
            viewPager = (ViewPager) findViewById(R.id.view_pager);
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment(), "Info");
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Test
    public void bindsToolbarAndRunsTheDetailFrame() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertSame(screen.findViewById(R.id.toolbar_view), screen.toolbar);
        assertSame(screen, screen.presenter.getView());
        // Colour 0 is fully transparent black.
        assertEquals(0, ((ColorDrawable) screen.findViewById(R.id.toolbar).getBackground()).getColor());

        // The deep link names this screen's own controller, not the analytics screen's.
        screen.actionShare.performClick();
        // The chooser wraps the share intent in EXTRA_INTENT; its text is the deep link built from
        // the news controller and the id mvp1.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("moro://news?id=mvp1&data_type=app", share.getStringExtra(Intent.EXTRA_TEXT));

        screen.actionFavorite.performClick();
        assertTrue(screen.actionFavorite.isSelected());
        // No comments tab: the comment button leaves the pager where it is.
        screen.actionComment.performClick();
        // -1 means that no tab is titled COMMENTS.
        assertEquals(-1, ((TabPagerAdapter) screen.getViewPager().getAdapter()).getPositionByTitle("COMMENTS"));

        // Destroying the screen must clear the toolbar and detach the presenter, as the two
        // assertions check.
        controller.destroy();
        assertNull(screen.toolbar);
        assertNull(screen.presenter.getView());
    }
}
