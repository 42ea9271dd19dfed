/*
 * Observer whose callbacks do nothing, so a subclass overrides only the one it needs.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

public class MediaPlayerObserverAdapter implements IMediaPlayerObserver {
	@Override
	public void handleStateChanged(MediaPlayerStates state) {
	}

	@Override
	public void handleNetworkStateChanged(boolean isNetworkUp) {
	}
}
