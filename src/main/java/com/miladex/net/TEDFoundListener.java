/*
 * Receives a callback with the details of each newly recorded device.
 */
package com.miladex.net;

import java.util.EventListener;

public interface TEDFoundListener extends EventListener {
  public void tedFound(TEDFoundEvent tfe);
}
