package com.zalralor.models;

import com.zalralor.helpers.App;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of string fields, each read by the K_ string resource whose value names it.
 */
public class DataRow {
  private final Map<String, String> fields = new HashMap<>();

  public String getValue(int keyResId) {
    return fields.get(App.get().getString(keyResId));
  }

  public DataRow setValue(int keyResId, String value) {
    fields.put(App.get().getString(keyResId), value);
    return this;
  }
}
