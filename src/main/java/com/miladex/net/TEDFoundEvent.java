/*
 * Holds one discovered device's name, address, port and MAC, and formats them as a table row
 * aligned with getHeader's column titles.
 */
package com.miladex.net;

public class TEDFoundEvent {
  public String netBIOSName = "";
  public String ipAddress = "";
  public int port = 80;
  public String macAddress = "";

  public String toString() {
    String x = "          ";
    x += padRight(netBIOSName);
    if ((port != 80) && (port != 0)) {
      x += padRight(ipAddress + ":" + port);
    } else {
      x += padRight(ipAddress);
    }
    x += padRight(macAddress);

    return x;
  }

  public String getHeader() {
    String x = "          ";
    x += padRight("DEVICE NAME");
    x += padRight("IP ADDRESS");
    x += padRight("MAC ADDRESS");
    return x;

  }

  /**
   * Pads to at least 30 characters. Longer values are not cut, so they push later columns right.
   */
  private String padRight(String s) {
    String x = s;
    while (x.length() < 30) {
      x += " ";
    }
    return x;
  }
}
