/*
 * Lazily creates one MediaPlayerService on first call; synchronized so concurrent callers share
 * that instance.
 */
package com.zalralor.devpackage.home;

import com.zalralor.mediaplayer.MediaPlayerService;

/**
 * Holds the app's one streamer.
 */
public class MediaPlayerTask {
    private static MediaPlayerService mediaStreamer;

    public static synchronized MediaPlayerService getMediaStreamer() {
        if (mediaStreamer == null) {
            mediaStreamer = new MediaPlayerService();
        }
        return mediaStreamer;
    }
}
