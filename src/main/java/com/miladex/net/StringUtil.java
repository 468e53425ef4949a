/*
 * Substring test that takes the text to find first, then the string searched.
 */
package com.miladex.net;

public class StringUtil {
  public static boolean contains(String searchingFor, String stringBeingSearched) {
    return (stringBeingSearched.indexOf(searchingFor) >= 0);
  }
}
