/*
 * Event actions for analytics; each is sent as its name().
 */
package com.zalralor.ga;

public enum GAAction {
  BUY_TRACK,
  COMMENT,
  PLAY_TRACK
}
