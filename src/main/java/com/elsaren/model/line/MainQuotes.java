/*
 * Stores an event's main quotes as TableEntry objects keyed by outcome strings, plus string params
 * such as handicap and total values. Callers fill it through putEntry and putParam using the key
 * constants. The named getters read back fixed literal keys equal to those constants, so entries
 * stored under any other key are reachable only through toString.
 */
package com.elsaren.model.line;

import android.support.annotation.StringDef;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MainQuotes implements Serializable {
  public static final String MAIN = "main";
  public static final String HAND = "hand";
  public static final String TOTAL = "total";

  public static final String main1 = "1";
  public static final String mainX = "X";
  public static final String main2 = "2";
  public static final String main1X = "1X";
  public static final String main12 = "12";
  public static final String mainX2 = "X2";
  public static final String hand1 = "hand1";
  public static final String hand2 = "hand2";
  public static final String totalO = "O";
  public static final String totalU = "U";

  /**
   * Restricts annotated strings to the three group names MAIN, HAND and TOTAL.
   */
  @StringDef({MAIN, HAND, TOTAL}) public @interface Type {}

  /**
   * Keyed by the outcome constants above, e.g. "1", "X", "hand1" or "O".
   */
  private Map<String, TableEntry> entries = new HashMap<>();
  private Map<String, String> params = new HashMap<>();

  public TableEntry getMain1() {
    return entries.get("1");
  }

  public TableEntry getMainX() {
    return entries.get("X");
  }

  public TableEntry getMain2() {
    return entries.get("2");
  }

  public TableEntry getMain1X() {
    return entries.get("1X");
  }

  public TableEntry getMain12() {
    return entries.get("12");
  }

  public TableEntry getMainX2() {
    return entries.get("X2");
  }

  public TableEntry getHand1() {
    return entries.get("hand1");
  }

  public String getHand1Param() {
    return params.get("hand1");
  }

  public TableEntry getHand2() {
    return entries.get("hand2");
  }

  public String getHand2Param() {
    return params.get("hand2");
  }

  public TableEntry getTotalO() {
    return entries.get("O");
  }

  public TableEntry getTotalU() {
    return entries.get("U");
  }

  /**
   * The total param is read from the "O" key, so it must be stored under totalO; a param put under
   * "U" is never read by a getter.
   */
  public String getTotalParam() {
    return params.get("O");
  }

  public void putEntry(String key, TableEntry tableEntry) {
    entries.put(key, tableEntry);
  }

  public void putParam(String key, String value) {
    params.put(key, value);
  }

  /**
   * Only entries count here; params alone still leave the quotes empty.
   */
  public boolean isEmpty() {
    return entries.isEmpty();
  }

  @Override public String toString() {
    // Writes one "key: value" line per entry, then a blank line, then one line per param, in
    // HashMap order, so key order is not fixed.
    StringBuilder sb = new StringBuilder();
    for(String key : entries.keySet()) {
      sb.append(key).append(": ").append(entries.get(key).getValue()).append("\n");
    }
    sb.append("\n");
    for(String key : params.keySet()) {
      sb.append(key).append(": ").append(params.get(key)).append("\n");
    }
    return sb.toString();
  }
}
