/*
 * Builds a track detail screen from intent extras, filling the toolbar, title, artist line and buy
 * button, then a pager with a comments page when the settings enable comments. If the player is
 * already streaming this guid, the header image and thumbnail come from the playing item.
 */
package com.zalralor.devpackage.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.app_1984.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

/**
 * A track's detail screen, from the extras "guid", "song", "artist" and, for its buy button,
 * "buy_url". The header shows the track's image while it is the one playing.
 */
public class MusicDetailActivity extends BaseDetailActivity {
    public static final String CONTROLLER = "music";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Intent intent = getIntent();
        itemId = intent.getStringExtra("guid");
        title = intent.getStringExtra("song");
        // The comment type and the controller are both "music", which analytics maps to
        // MUSIC_DETAIL.
        commentType = CONTROLLER;
        init();
        initAppBar(false);

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        titleTV.setText(title);
        descriptionTV.setText(intent.getStringExtra("artist"));
        buyButton = setupBuyButton(intent.getStringExtra("buy_url"), R.string.buy, GAAction.BUY_TRACK);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        if (confMan.isCommentFeatureEnabled()) {
            adapter.addFragment(CommentsListFragment.newInstance(getGuid(), getCommentType()), getString(R.string.comments));
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs, so their custom views can be set only after it.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.tab);
        }
        // The adapter here holds zero or one page, so the tab bar is always hidden on this screen.
        if (adapter.getCount() < 2) {
            hideTabLayout();
        }

        MediaPlayerHelper player = MediaPlayerHelper.getInstance();
        // The extras carry no image, so the header gets one only when this track is the one
        // streaming.
        if (player.isStreamAlreadyPlaying(itemId)) {
            DataRow playing = player.getCurrentPlayingItem();
            imageUrl = UrlUtils.getDetailImageUrl(playing);
            setBlurredHeaderImage(imageUrl);
            Glide.with(this).load(UrlUtils.getListImageUrl(playing)).into(thumbnailIV);
            showGradient();
        }
    }

    @Override
    public String getController() {
        return CONTROLLER;
    }
}
