/*
 * Keeps a foreground media notification with play, pause, next and close buttons in step with the
 * player. Its observer receives state changes through MediaPlayerHelper. The first PLAYING state
 * builds the notification, moves the service to the foreground and takes a Wi-Fi lock. Later
 * states rebuild or adjust one shared RemoteViews and repost it under the same id. Button taps
 * return as intents to onStartCommand, which forwards them to MediaPlayerHelper. The notification
 * field acts as the "showing" flag: removeNotification nulls it, and most observer paths do
 * nothing while it is null.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.app_1984.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {

	public static final String TAG = MediaPlayerNotificationService.class.getName();

	/**
	 * Actions for the button PendingIntents, matched again in onStartCommand.
	 */
	public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
	public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
	public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
	public static final String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";
		
	/**
	 * Created only in createNotification, so buildNotification and clearNotification must not run
	 * before it; updatePlayerContent guards this by checking that notification is non-null.
	 */
	private NotificationCompat.Builder mBuilder;

	/**
	 * Reused across rebuilds, so visibility set by showPlay, showPause or the next-button handlers
	 * persists until changed.
	 */
	private RemoteViews notificationPlayer;
	// The thumbnail the notification now waits for; a late load of another is dropped.
	private String shownThumbUrl;
	private Notification notification;
	private NotificationManager notificationMan;
	private WifiManager.WifiLock wifiLock;
	
	private MediaPlayerHelper mediaPlayerHelper;
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();

	
	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayerHelper = MediaPlayerHelper.getInstance();
		mediaPlayerHelper.registerObserver(observer);
		notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		L.d(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		removeNotification();
		mediaPlayerHelper.unRegisterObserver(observer);
		stopSelf();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		if (intent != null) {
			String action = intent.getAction();
			// Play toggles only when not playing, so a stale play button cannot pause; the play
			// event is tracked only when a toggle happens.
			if (ACTION_PLAY.equals(action)) {
				if (!mediaPlayerHelper.isPlaying()) {
					mediaPlayerHelper.togglePlay();
					GATrackingHelper.trackPlayTrack();
				}				
			} else if (ACTION_PAUSE.equals(action)) {
				if (mediaPlayerHelper.isPlaying()) {
					mediaPlayerHelper.togglePlay();
				}
			} else if (ACTION_NEXT.equals(action)) {
				mediaPlayerHelper.playNextItem();
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel pauses and drops the notification; the service itself keeps running.
				mediaPlayerHelper.pause();
				removeNotification();
			}
		}
		// START_STICKY lets the system restart the service with a null intent, which the null
		// check above covers.
		return START_STICKY;
	}
	
	///////////////////////////////////-------- Widget Methods ----------/////////////////////////////////////////
	private void showPlay() {
		if (notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
		}
	}

	private void showPause() {
		if (notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
		}
	}

	private void buildNotification() {
		DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();
		// Requires a current item; the callers run on PLAYING or REFRESH_TITLE, when the player
		// has one.
		String guid = currentItem.getValue(R.string.K_GUID);
		String songTitle = currentItem.getValue(R.string.K_TITLE);
		String artist = currentItem.getValue(R.string.K_ARTIST);
		String thumbUrl = UrlUtils.getListImageUrl(currentItem);
		CharSequence tickerText = buildTickerText(artist, songTitle);
		
		mBuilder.setTicker(tickerText);
		mBuilder.setContent(buildNotificationPlayer(artist, songTitle, thumbUrl));

		// Tapping the notification opens the music detail screen when the "has_music_section"
		// preference is set, otherwise the home screen.
		Class<?> activityClass = prefMan.getBoolean("has_music_section") ? MusicDetailActivity.class : HomeActivity.class;
		Intent notificationIntent = new Intent(this, activityClass);
		notificationIntent.putExtra("guid", guid);
		notificationIntent.putExtra("artist", artist);
		notificationIntent.putExtra("song", songTitle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the current track's.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		
		notification = mBuilder.build();
	}
	
	private void clearNotification() {
		// A null thumbnail URL starts no image load and clears shownThumbUrl, so any pending load
		// for the previous track is ignored.
		mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
		notification = mBuilder.build();
		updateNotification();		
	}

	private String buildTickerText(String artist, String songTitle) {
		// Gives "<now_playing text> Title - Artist".
		return Strings.build(new String[] { getResources().getString(R.string.now_playing), " ", songTitle, " ", "-", " ", artist });
	}

	private RemoteViews buildNotificationPlayer(String artist, String songTitle, final String thumbUrl) {
		if (notificationPlayer == null) {
			notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
		}
		
		notificationPlayer.setTextViewText(R.id.track, songTitle);
		notificationPlayer.setTextViewText(R.id.artist, artist);
		notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
		// Set before the load starts so the async callback can tell whether its image is still
		// wanted.
		shownThumbUrl = thumbUrl;
		
		if (!Utils.isEmpty(thumbUrl)) {
			Glide.with(getApplicationContext())
				.load(thumbUrl)
				.asBitmap()
				.centerCrop()
				.skipMemoryCache(true)
				.error(Utils.getPlaceholderId())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new SimpleTarget<Bitmap>() {
			    @Override
			    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
			    	// Arrives asynchronously; it is pushed only if it is still the current track's
			    	// thumbnail and a notification still exists, because updateNotification checks for null.
			    	if (!thumbUrl.equals(shownThumbUrl)) return;
			    	notificationPlayer.setImageViewBitmap(R.id.thumbnail, resource);	
			    	updateNotification();
			    }
			});
		}
		
		if (mediaPlayerHelper.isPlaying()) {
			showPause();
		} else {
			showPlay();
		}
		
		// Next is shown only for more than one playlist item; a count of 1, or 0 with no service,
		// hides it.
		if (mediaPlayerHelper.getPlaylistCount() > 1) {
			notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
		} else {
			notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
		}

		Intent playIntent = new Intent(this, MediaPlayerNotificationService.class);
		playIntent.setAction(ACTION_PLAY);
		// The four intents differ only by action, which is enough for Android to keep separate
		// PendingIntents despite the shared request code 0.
		PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.play_button, playPendingIntent);

		Intent pauseIntent = new Intent(this, MediaPlayerNotificationService.class);
		pauseIntent.setAction(ACTION_PAUSE);
		PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pausePendingIntent);		

		Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
		nextIntent.setAction(ACTION_NEXT);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);		

		Intent closeIntent = new Intent(this, MediaPlayerNotificationService.class);
		closeIntent.setAction(ACTION_CANCEL);
		PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, closePendingIntent);
		
		return notificationPlayer;
	}
	
	private void createNotification() {	
		try {
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setOngoing(true);
			buildNotification();
			// TAG.hashCode() is the id used by updateNotification and removeNotification as well,
			// so all three address the same notification.
			startForeground(TAG.hashCode(), notification);
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
	        // A full Wi-Fi lock keeps the radio up while streaming; removeNotification releases
	        // it.
	        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
	        if (!wifiLock.isHeld()) {
	        	wifiLock.acquire();
	        }
        } catch (Exception e) {
        	// On failure notification may stay null, so the next PLAYING state tries
        	// createNotification again.
        	L.e(TAG, "Error in createNotification", e);
        }
	}
	
	private void removeNotification() {
		// stopForeground(true) removes the foreground notification; cancel covers a copy posted by
		// notify, and nulling notification stops later updates from reposting it.
		stopForeground(true);
		notificationMan.cancel(TAG.hashCode());
		notification = null;
        if (wifiLock != null && wifiLock.isHeld()) {
        	wifiLock.release();
        }
	}

	private void updateNotification() {
		if (notification != null) {
			notificationMan.notify(TAG.hashCode(), notification);
		}
	}

	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

		@Override
		public void handleStateChanged(MediaPlayerStates state) {
			L.d(TAG, "********* New Play State " + state.toString());
			// Paused, completed and idle all show the play button; DESTROYED and loading both
			// clear the content to the loading text.
			switch (state) {
				case PLAYING:
					makeControlsForPlayingState();
					break;
				case LOADING:
					makeControlsForLoadingState();
					break;
				case PAUSED:
				case COMPLETED:
				case IDLE:
					makeControlsForPausedState();
					break;
				case REFRESH_TITLE:
					updatePlayerContent(false);
					break;
				case DESTROYED:
					updatePlayerContent(true);
					break;
				case SHOW_NEXT:
					showNextControls();
					break;
				case HIDE_NEXT:
					hideNextControls();
					break;
				// Any state not listed is treated as loading.
				default:
					makeControlsForLoadingState();
					break;
			}
		}

		private void hideNextControls() {
			if (notificationPlayer != null) {
				notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
				updateNotification();
			}
		}

		private void showNextControls() {
			if (notificationPlayer != null) {
				notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
				updateNotification();
			}
		}
		
		/**
		 * Does nothing once the notification has been removed, so state changes after cancel do
		 * not bring it back.
		 */
		private void updatePlayerContent(boolean clear) {
			if (notification != null) {
				if (clear) {
					clearNotification();
				} else {
					buildNotification();
					updateNotification();
				}
			}
		}
		
		private void makeControlsForLoadingState() {
			updatePlayerContent(true);
		}

		private void makeControlsForPausedState() {
			if (notification != null) {
				showPlay();
				updateNotification();
			}
		}

		/**
		 * The first PLAYING state creates the notification; later ones switch to pause and refresh
		 * title, artist and thumbnail.
		 */
		private void makeControlsForPlayingState() {
			if (notification == null) {
				createNotification();
			} else {
				showPause();
				updatePlayerContent(false);
			}
		}
		
		@Override
		public void handleNetworkStateChanged(boolean isNetworkUp) {
			makeControlsForPausedState();
			removeNotification();
		}
	}
}
