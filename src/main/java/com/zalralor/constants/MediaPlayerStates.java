/*
 * Values a player hands to each observer's handleStateChanged.
 */
package com.zalralor.constants;

public enum MediaPlayerStates {
    IDLE,
    LOADING,
    PLAYING,
    PAUSED,
    COMPLETED,
    REFRESH_TITLE,
    DESTROYED,
    SHOW_NEXT,
    HIDE_NEXT
}
