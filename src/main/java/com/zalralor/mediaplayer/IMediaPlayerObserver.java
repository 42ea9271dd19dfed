package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Follows the player; called on the main thread.
 */
public interface IMediaPlayerObserver {
	void handleStateChanged(MediaPlayerStates state);

	void handleNetworkStateChanged(boolean isNetworkUp);
}
