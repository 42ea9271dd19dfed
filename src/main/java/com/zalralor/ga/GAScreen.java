package com.zalralor.ga;

/**
 * The screens that analytics names, each with the controller it shows.
 */
public enum GAScreen {
  MUSIC_DETAIL("music"),
  DETAIL("");

  private final String controller;

  GAScreen(String controller) {
    this.controller = controller;
  }

  public String getController() {
    return controller;
  }
}
