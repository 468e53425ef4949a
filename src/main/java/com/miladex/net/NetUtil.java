/*
 * Provides HTTP helpers for talking to a discovered device, plus a way to open a URL in a desktop
 * browser. Device URLs are built from the event's address, with the port added only when it is
 * neither 80 nor 0. Most requests append a U query parameter. getSyset parses Page-Id response
 * headers into the static cookieMap and returns its syset entry. uploadFile calls getSyset first
 * and puts that value into the upload path. Each request creates a new HttpClient and releases its
 * connection in finally.
 */
package com.miladex.net;

import java.io.IOException;
import java.lang.reflect.Method;

public class NetUtil {

  /**
   * On Unix-like systems these are probed in order, and the first one `which` finds is launched.
   */
  final static String[] browsers =
    { "firefox", "opera", "konqueror", "epiphany", "seamonkey", "galeon",
      "kazehakase", "mozilla", "netscape" };

  /**
   * Static map shared by every caller and device, keyed by element name; a later value replaces an
   * earlier one.
   */
  public static java.util.HashMap cookieMap = new java.util.HashMap();

  /**
   * Splits at the first '=' and trims both sides, e.g. "syset = 42 " stores syset→42.
   */
  private static void parseCookieElement(String v) {
    int e = v.indexOf("=");
    String name = v.substring(0, e).trim();
    String value = v.substring(e + 1).trim();
    cookieMap.remove(name);
    cookieMap.put(name, value);
  }

  /**
   * Reads only headers named exactly "Page-Id" (case-sensitive). Each value is split at its first
   * comma into at most two elements, e.g. "a=1,syset=7" stores a→1 and syset→7. A comma at index 0
   * fails comma > 0, so the whole value is parsed as one element.
   */
  public static void parseCookies(org.apache.commons.httpclient.Header[] responseHeaders) {
    for (int i = 0; i < responseHeaders.length; i++) {
      if (responseHeaders[i] != null) {
        String n = responseHeaders[i].getName();
        if (n != null && n.equals("Page-Id")) {
          String v = responseHeaders[i].getValue();
          int comma = v.indexOf(",");
          if (comma > 0) {
            parseCookieElement(v.substring(0, comma));
            parseCookieElement(v.substring(comma + 1));
          } else {
            parseCookieElement(v);
          }
        }
      }
    }
  }

  /**
   * The response body is read as a decimal number. An IOException leaves the response empty, so
   * the method returns 0.
   */
  public static long getBootloaderBytes(TEDFoundEvent tfe) {
    String url = "http://" + tfe.ipAddress;
    if (tfe.port != 80 && tfe.port != 0) {
      url += ":" + tfe.port;
    }

    java.util.Date d = new java.util.Date();
    // The current time in milliseconds makes each request URL differ from the previous one.
    url += "/bootloader.htm?U=" + d.getTime();

    String response = "";
    org.apache.commons.httpclient.HttpClient client =
      new org.apache.commons.httpclient.HttpClient();
    org.apache.commons.httpclient.HttpMethod method =
      new org.apache.commons.httpclient.methods.GetMethod(url);

    try {
      client.executeMethod(method);
      response = method.getResponseBodyAsString();
      System.out.println(response);
    }
    catch (IOException e) {
      e.printStackTrace(System.err);
    }
    finally {
      method.releaseConnection();
    }
    if (response.equals("")) {
      return 0;
    } else {
      return Long.parseLong(response);
    }

  }

  /**
   * Follows the same pattern as getBootloaderBytes, but for the BYTESTAT path.
   */
  public static long getByteStat(TEDFoundEvent tfe) {
    String url = "http://" + tfe.ipAddress;
    if (tfe.port != 80 && tfe.port != 0) {
      url += ":" + tfe.port;
    }

    java.util.Date d = new java.util.Date();
    url += "/BYTESTAT?U=" + d.getTime();

    String response = "";
    org.apache.commons.httpclient.HttpClient client =
      new org.apache.commons.httpclient.HttpClient();
    org.apache.commons.httpclient.HttpMethod method =
      new org.apache.commons.httpclient.methods.GetMethod(url);

    try {
      client.executeMethod(method);
      response = method.getResponseBodyAsString();
      System.out.println(response);
    }
    catch (IOException e) {
      e.printStackTrace(System.err);
    }
    finally {
      method.releaseConnection();
    }
    if (response.equals("")) {
      return 0;
    } else {
      return Long.parseLong(response);
    }

  }

  /**
   * The response body is ignored and only the headers are parsed. Returns "0" when cookieMap holds
   * no syset entry.
   */
  public static String getSyset(TEDFoundEvent tfe) {
    String url = "http://" + tfe.ipAddress;
    if (tfe.port != 80 && tfe.port != 0) {
      url += ":" + tfe.port;
    }

    java.util.Date d = new java.util.Date();
    url += "/api/setSystemData.cgi?U=" + d.getTime();

    org.apache.commons.httpclient.HttpClient client =
      new org.apache.commons.httpclient.HttpClient();
    org.apache.commons.httpclient.HttpMethod method =
      new org.apache.commons.httpclient.methods.GetMethod(url);

    try {
      client.executeMethod(method);
      parseCookies(method.getResponseHeaders());
    }
    catch (IOException e) {
      e.printStackTrace(System.err);
    }
    finally {
      method.releaseConnection();
    }
    if (cookieMap.get("syset") == null) {
      return "0";
    } else {
      return (String) cookieMap.get("syset");
    }
  }

  /**
   * Returns false if the file was not sent, or the device answered with an error status.
   */
  public static boolean uploadFile(TEDFoundEvent tfe, java.io.File file) {
    String syset = getSyset(tfe);

    try {

      long maxSize = file.length();
      System.out.println("File is " + maxSize + " bytes");

      // The default path carries syset as the U parameter. File names containing MPFS or FOOT use
      // fpupload with syset appended directly; the name is upper-cased first, so that match
      // ignores case.
      String action = "/api/uploadForm.htm?U=" + syset;
      String fileName = file.getName().toUpperCase();
      if (StringUtil.contains("MPFS", fileName)
          || StringUtil.contains("FOOT", fileName)) {
        action = "/api/fpupload" + syset;
      }
      String url = "http://" + tfe.ipAddress;
      if (tfe.port != 80 && tfe.port != 0) {
        url += ":" + tfe.port;
      }
      url += action;
      System.out.println("URL:" + url);
      org.apache.commons.httpclient.HttpClient client =
        new org.apache.commons.httpclient.HttpClient();
      org.apache.commons.httpclient.methods.MultipartPostMethod mPost =
        new org.apache.commons.httpclient.methods.MultipartPostMethod(url);
      // The 8-second connect timeout applies only to this upload client.
      client.setConnectionTimeout(8000);
      mPost.addParameter(file.getName(), file);
      try {
        client.executeMethod(mPost);
        System.out.println("statusLine>>>" + mPost.getStatusLine());
      } finally {
        mPost.releaseConnection();
      }
      // The status is read after the connection is released. Codes below 400 count as success,
      // e.g. 302 gives true and 404 gives false. Any exception, including a connect timeout, gives
      // false.
      return mPost.getStatusCode() < 400;
    } catch (Exception e) {
      System.out.println("e:" + e.getMessage());
      e.printStackTrace(System.out);
      return false;
    }
  }

  /**
   * Chooses a launcher from os.name. All failures are swallowed, so the caller gets no signal.
   */
  public static void openURL(String url) {
    String osName = System.getProperty("os.name");
    try {
      if (osName.startsWith("Mac OS")) {
        // Reflection avoids a compile-time dependency on the Mac-only class.
        Class fileMgr = Class.forName("com.apple.eio.FileManager");
        Method openURL = fileMgr.getDeclaredMethod("openURL",
            new Class[] { String.class });
        openURL.invoke(null, new Object[] { url });
      }
      else if (osName.startsWith("Windows"))
        Runtime.getRuntime().exec(
        "rundll32 url.dll,FileProtocolHandler " + url);
      else { //assume Unix or Linux
        boolean found = false;
        // Stops at the first browser found. waitFor blocks until `which` exits, and exit code 0
        // means the browser was found.
        for (int b = 0; b < browsers.length && !found; b++) {
          String browser = browsers[b];
          found = Runtime.getRuntime().exec(
            new String[] { "which", browser }).waitFor() == 0;
          if (found) {
            Runtime.getRuntime()
                .exec(new String[] { browser, url });
          }
        }
        if (!found)
          throw new Exception("browser not found");
      }
    }
    catch (Exception e) {
    }
  }

}
