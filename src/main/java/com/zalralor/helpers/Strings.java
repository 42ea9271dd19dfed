package com.zalralor.helpers;

public class Strings {
  public static String build(String... parts) {
    StringBuilder sb = new StringBuilder();
    for (String part : parts) {
      sb.append(part);
    }
    return sb.toString();
  }

  /**
   * Replaces every literal occurrence of token; token is no regular expression.
   */
  public static String replaceValues(String text, String token, String value) {
    return text.replace(token, value);
  }
}
