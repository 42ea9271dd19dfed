/*
 * Keeps a playlist and a current item. Each startStreaming releases the old player and download,
 * sets LOADING, starts the notification service and then a DownloadThread whose callback plays the
 * buffered file. State changes are posted to the main thread for every registered observer. A
 * connectivity receiver, registered on the first stream, forwards network changes to the same
 * observers. The observer list is static, so all instances share it.
 */
package com.zalralor.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The streamer: plays the playlist's current item from the file DownloadThread buffers, and tells
 * its observers, on the main thread, each state and each network change.
 */
public class MediaPlayerService implements MediaPlayer.OnCompletionListener {
	public static final String TAG = MediaPlayerService.class.getName();

	/**
	 * Static and copy-on-write: observers registered before any instance exists still hear it, and
	 * an observer may unregister during iteration without an exception.
	 */
	private static final List<IMediaPlayerObserver> observers = new CopyOnWriteArrayList<>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<DataRow> playlist = new ArrayList<>();
	private DataRow currentItem;
	private MediaPlayer player;
	private DownloadThread download;
	private MediaPlayerStates state = MediaPlayerStates.IDLE;
	private Context listeningTo;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the sticky broadcast delivered at registration, so observers hear only later
			// changes.
			if (isInitialStickyBroadcast()) {
				return;
			}
			boolean isNetworkUp = Utils.isNetworkUp();
			for (IMediaPlayerObserver observer : observers) {
				observer.handleNetworkStateChanged(isNetworkUp);
			}
		}
	};

	public static void registerObserver(IMediaPlayerObserver observer) {
		// The contains check stops an observer from being told twice per event.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void unRegisterObserver(IMediaPlayerObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Makes the item current, joining it to the playlist when it is not in it, and streams it.
	 */
	public void startStreaming(DataRow item) {
		if (!playlist.contains(item)) {
			playlist.add(item);
			// A size of two is the moment a second item first exists; later additions don't repeat
			// SHOW_NEXT.
			if (playlist.size() == 2) {
				tell(MediaPlayerStates.SHOW_NEXT);
			}
		}
		currentItem = item;
		startStreaming();
	}

	/**
	 * Buffers the current item and plays it once enough of it is in.
	 */
	public void startStreaming() {
		if (currentItem == null) {
			return;
		}
		Context context = App.get();
		// Network changes are followed from the first stream on, in the app that streams.
		if (listeningTo != context) {
			listeningTo = context;
			context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		// Stops the previous download and player before the new one starts, so an old player is
		// not left running.
		release();
		setState(MediaPlayerStates.LOADING);
		context.startService(new Intent(context, MediaPlayerNotificationService.class));
		// Captured so the callback can tell whether this item is still the current one.
		final DataRow item = currentItem;
		download = new DownloadThread(context, handler, item, new Runnable() {
			@Override
			public void run() {
				// Plays only if the item is still current and still loading; a callback from a
				// download for an item that has since been replaced does nothing.
				if (item == currentItem && state == MediaPlayerStates.LOADING) {
					play();
				}
			}
		});
		download.start();
	}

	private void play() {
		player = new MediaPlayer();
		// prepare runs synchronously on the downloaded file's path; any failure releases
		// everything and returns to IDLE.
		try {
			player.setDataSource(download.getPath());
			player.setOnCompletionListener(this);
			player.prepare();
			player.start();
			setState(MediaPlayerStates.PLAYING);
		} catch (Exception e) {
			L.e(TAG, "Failed to play " + download.getPath(), e);
			release();
			setState(MediaPlayerStates.IDLE);
		}
	}

	private void release() {
		if (download != null) {
			download.done();
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(MediaPlayerStates.COMPLETED);
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
			setState(MediaPlayerStates.PAUSED);
		}
	}

	public void resume() {
		// PAUSED is set only from PLAYING, after player was created, so player exists here.
		if (state == MediaPlayerStates.PAUSED) {
			player.start();
			setState(MediaPlayerStates.PLAYING);
		}
	}

	/**
	 * Streams the item after the current one, the first after the last.
	 */
	public void playNextItem() {
		if (!playlist.isEmpty()) {
			// Worked: with three items and the current one at index 2, (2+1)%3 = 0 gives the
			// first. If the current item is not in the list, indexOf is -1, which also gives index
			// 0.
			startStreaming(playlist.get((playlist.indexOf(currentItem) + 1) % playlist.size()));
		}
	}

	public DataRow getCurrentPlayingItem() {
		return currentItem;
	}

	public List<DataRow> getCurrentPlaylist() {
		// Returns the live list, not a copy.
		return playlist;
	}

	public boolean isPlaying() {
		return state == MediaPlayerStates.PLAYING;
	}

	public MediaPlayerStates getPlayerState() {
		return state;
	}

	private void setState(MediaPlayerStates newState) {
		state = newState;
		tell(newState);
	}

	private void tell(final MediaPlayerStates newState) {
		// Posted to the main looper, so observers run on the main thread in posting order,
		// whichever thread changed the state.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (IMediaPlayerObserver observer : observers) {
					observer.handleStateChanged(newState);
				}
			}
		});
	}
}
