/*
 * A process-wide singleton that forwards playback commands and queries to the MediaPlayerService
 * obtained from MediaPlayerTask. It fetches the service lazily on each call until one is
 * available. While no service exists, commands do nothing and queries return null, 0 or false.
 * Observers go straight to static registration on MediaPlayerService, so they can be added before
 * any service instance exists.
 */
package com.zalralor.mediaplayer;

import com.zalralor.app_1984.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.models.DataRow;

import java.util.List;

public class MediaPlayerHelper {
	public static final String TAG = MediaPlayerHelper.class.getName(); 
	
	/**
	 * Created eagerly at class load; the constructor's first lookup may find no service yet, and
	 * later calls retry.
	 */
	private static MediaPlayerHelper instance = new MediaPlayerHelper();
	
	private MediaPlayerService mediaPlayerService;

	public static MediaPlayerHelper getInstance() {
		return instance;
	}

	private MediaPlayerHelper() {
		updateMediaPlayerService();
	}

	public void registerObserver(IMediaPlayerObserver observer) {
		MediaPlayerService.registerObserver(observer);
	}

	public void unRegisterObserver(IMediaPlayerObserver observer) {
		MediaPlayerService.unRegisterObserver(observer);
	}

	/**
	 * The first non-null service is cached and returned from then on without a new lookup.
	 */
	private boolean updateMediaPlayerService() {
		if (mediaPlayerService == null) {
			mediaPlayerService = MediaPlayerTask.getMediaStreamer();
		}
		return mediaPlayerService != null;
	}
	
	/**
	 * Start streaming the given item
	 */
	public void startStreaming(DataRow item) {
		if (updateMediaPlayerService()) {
			mediaPlayerService.startStreaming(item);
		}
	}
	
	/**
	 * pause player
	 */
	void pause() {
		if (updateMediaPlayerService()) {
			mediaPlayerService.pause();
		}
	}
	
	public DataRow getCurrentPlayingItem() {
		return updateMediaPlayerService() ? mediaPlayerService.getCurrentPlayingItem() : null;
	}
	
	public int getPlaylistCount() {
		if (updateMediaPlayerService()) {
			List<DataRow> playlist = mediaPlayerService.getCurrentPlaylist();
			if (playlist != null) {
				return playlist.size();
			}
		}
		return 0;
	}	
	
	public boolean isPlaying() {
		return updateMediaPlayerService() && mediaPlayerService.isPlaying();
	}	
	
	/**
	 * Returns false when nothing is playing, when the item has no GUID, or when guid is null.
	 */
	public boolean isStreamAlreadyPlaying(String guid) {
		DataRow current = getCurrentPlayingItem();
		return current != null && current.getValue(R.string.K_GUID) != null && current.getValue(R.string.K_GUID).equals(guid);
	}

	/**
	 * skip to the next stream
	 */
	void playNextItem() {
		if (updateMediaPlayerService()) {
			mediaPlayerService.playNextItem();
		} 
	}

	/**
	 * resumes, starts or pauses the player depending on its current state
	 */
	public void togglePlay() {
		if (updateMediaPlayerService()) {
			if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
				mediaPlayerService.resume();
			} else if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.IDLE) {
				mediaPlayerService.startStreaming();
			} else if (mediaPlayerService.isPlaying()) {
				mediaPlayerService.pause();
			}
		}
	}
}
