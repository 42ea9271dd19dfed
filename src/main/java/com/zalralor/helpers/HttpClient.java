package com.zalralor.helpers;

import com.zalralor.config.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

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

  /**
   * The API's URL for the path with the given query keys and values, e.g. apiUrl("likes", "guid", "42").
   */
  public static String apiUrl(String path, String... keysAndValues) {
    StringBuilder url = new StringBuilder(ConfigManager.get().getApiUrl()).append(path);
    try {
      for (int i = 0; i < keysAndValues.length; i += 2) {
        url.append(i == 0 ? "?" : "&").append(keysAndValues[i]).append("=")
            .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
      }
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    return url.toString();
  }

  /**
   * GETs the URL, or POSTs the body when there is one; the response's text, or null when the
   * request fails. Blocks: call it off the main thread.
   */
  public String fetch(String url, String postBody) {
    try {
      HttpURLConnection connection = (HttpURLConnection) makeUrlConnection(url);
      if (postBody != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(postBody.getBytes("UTF-8"));
        }
      }
      if (connection.getResponseCode() >= 400) {
        L.v(TAG, "HTTP " + connection.getResponseCode() + " from " + url);
        return null;
      }
      try (InputStream in = connection.getInputStream()) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
      }
    } catch (IOException | RuntimeException e) {
      L.e(TAG, "Request failed: " + url, e);
      return null;
    }
  }
}
