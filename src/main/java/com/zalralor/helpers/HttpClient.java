package com.zalralor.helpers;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class HttpClient {
  public static final String TAG = HttpClient.class.getName();
  private static final HttpClient instance = new HttpClient();

  public static HttpClient get() {
    return instance;
  }

  /**
   * An opened connection that is not yet connected; null when the URL is malformed.
   */
  public URLConnection makeUrlConnection(String url) {
    try {
      URLConnection connection = new URL(url).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      return connection;
    } catch (IOException e) {
      L.e(TAG, "Bad url: " + url, e);
      return null;
    }
  }
}
