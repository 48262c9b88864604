/*
 * Maps device model strings to product names by substring match against code keys, after cutting
 * off everything up to the last dot. getModelName returns the product name of the longest key
 * found, or "" for null or no match. isSupportedModel needs any key to match and the stripped
 * string not to be an exact key of EXTRA_MODEL_MAP.
 */
package com.quadalor.BandManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class DeviceModelHelper {

  public static final Map MODEL_MAP = new HashMap<String, String>() {
    {
      put("m67", "miband8pro");
      put("n66", "miband9");
      put("n66nfc", "miband9");
      put("n67", "miband9pro");
      put("o65", "redmiwatch5");
      put("n62", "miwatchs3");
      put("n62s", "miwatchs4");
      put("o62m", "miwatchs4");
      put("o62", "miwatchs4");
      put("o63", "miwatchs4");
      put("o66", "miband10");
      put("o66nfc", "miband10");
      put("p67", "miband10pro");
      put("q66", "miband11");
      put("p65", "redmiwatch6");
      put("p65gl", "redmiwatch6");
      put("p62", "miwatchs5");
      put("p62lte", "miwatchs5");
    }
  };
  public static final Map EXTRA_MODEL_MAP = new HashMap<String, String>() {
    {
      put("o65m", "redmiwatch5");
    }
  };

  /**
   * For "xiaomi.watch.n62s" the text is cut to "n62s". It contains both "n62" and "n62s", so the
   * longer "n62s" wins and the result is "miwatchs4".
   */
  public static String getModelName(String deviceModel) {
    if (deviceModel == null) {
      return "";
    }
    int lastDotIndex = deviceModel.lastIndexOf('.');
    if (lastDotIndex >= 0) {
      deviceModel = deviceModel.substring(lastDotIndex + 1);
    }
    Map modelMap = MODEL_MAP;
    // Keys overlap ("n62" is inside "n62s"), so the longest matching key wins.
    String bestKey = null;
    for (String key : (Set<String>) modelMap.keySet()) {
      if (deviceModel.contains(key) && (bestKey == null || key.length() > bestKey.length())) {
        bestKey = key;
      }
    }
    return bestKey != null ? (String) modelMap.get(bestKey) : "";
  }

  public static boolean isSupportedModel(String deviceModel) {
    if (deviceModel == null) {
      return false;
    }
    int lastDotIndex = deviceModel.lastIndexOf('.');
    if (lastDotIndex >= 0) {
      deviceModel = deviceModel.substring(lastDotIndex + 1);
    }
    Iterator it = MODEL_MAP.keySet().iterator();
    boolean matchFound = false;
    // Stops at the first key found, since any single match is enough here.
    while (true) {
      if (it.hasNext()) {
        if (deviceModel.contains((String) it.next())) {
          matchFound = true;
          break;
        }
      } else {
        break;
      }
    }
    // For "o65m" the key "o65" matches, but "o65m" is an exact EXTRA_MODEL_MAP key, so the result
    // is false. getModelName still returns "redmiwatch5" for it.
    return matchFound && !EXTRA_MODEL_MAP.containsKey(deviceModel);
  }
}
