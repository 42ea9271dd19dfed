/*
 * Shows a track title and artist with a play/pause button that drives the shared
 * MediaPlayerHelper. Every refresh goes through showTrack, which prefers the song and artist
 * extras of the current intent and otherwise reads the player's current item. The observer is
 * registered only between onStart and onStop, so player changes redraw the screen only while it is
 * visible.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.app_1984.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.mediaplayer.IMediaPlayerObserver;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.mediaplayer.MediaPlayerObserverAdapter;
import com.zalralor.models.DataRow;

/**
 * The launcher: shows the track it was opened for ("song" and "artist" extras), or else the one
 * playing, with a play/pause button for the player.
 */
public class HomeActivity extends AppCompatActivity {
    private TextView track;
    private TextView artist;
    private Button playPause;

    private final IMediaPlayerObserver observer = new MediaPlayerObserverAdapter() {
        @Override
        public void handleStateChanged(MediaPlayerStates state) {
            // Any state change, not just play or pause, redraws from the current intent and
            // player.
            showTrack(getIntent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        track = (TextView) findViewById(R.id.track);
        artist = (TextView) findViewById(R.id.artist);
        playPause = (Button) findViewById(R.id.play_pause_button);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerHelper.getInstance().togglePlay();
                // Refreshes the label right away instead of waiting for the observer.
                showTrack(getIntent());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later refreshes from the observer or the button read the new extras.
        setIntent(intent);
        showTrack(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MediaPlayerHelper.getInstance().registerObserver(observer);
        showTrack(getIntent());
    }

    @Override
    protected void onStop() {
        MediaPlayerHelper.getInstance().unRegisterObserver(observer);
        super.onStop();
    }

    private void showTrack(Intent intent) {
        MediaPlayerHelper player = MediaPlayerHelper.getInstance();
        DataRow playing = player.getCurrentPlayingItem();
        String song = intent.getStringExtra("song");
        // E.g. an intent with song "A" shows A even while another track plays; with no song and no
        // current item the texts stay as they were.
        if (song != null) {
            track.setText(song);
            artist.setText(intent.getStringExtra("artist"));
        } else if (playing != null) {
            track.setText(playing.getValue(R.string.K_TITLE));
            artist.setText(playing.getValue(R.string.K_ARTIST));
        }
        playPause.setText(player.isPlaying() ? R.string.pause : R.string.play);
        // The button works only when the player has a current item, whether playing or paused.
        playPause.setEnabled(playing != null);
    }
}
