/*
 * Pins TEDFoundEvent.toString and getHeader to a ten-space indent followed by three left-justified
 * 30-character columns. The port is appended to the address only when it is neither 80 nor 0.
 */
package com.miladex.net;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TEDFoundEventTest {
    private static final String INDENT = "          ";

    private static String column(String s) {
        // %-30s pads on the right with spaces to 30 characters, and a longer string is kept whole
        // rather than cut.
        return String.format("%-30s", s);
    }

    @Test
    public void aDeviceIsALineOfThirtyWideColumnsWithThePortOnlyWhenNeither80Nor0() {
        TEDFoundEvent device = new TEDFoundEvent();
        device.netBIOSName = "TED5000";
        device.ipAddress = "192.168.1.20";
        device.macAddress = "00:04:A3:00:00:01";
        device.port = 8080;
        assertEquals(INDENT + column("TED5000") + column("192.168.1.20:8080") + column("00:04:A3:00:00:01"),
                device.toString());
        device.port = 80;
        assertEquals(INDENT + column("TED5000") + column("192.168.1.20") + column("00:04:A3:00:00:01"),
                device.toString());
        device.port = 0;
        assertEquals(INDENT + column("TED5000") + column("192.168.1.20") + column("00:04:A3:00:00:01"),
                device.toString());
        assertEquals(INDENT + column("DEVICE NAME") + column("IP ADDRESS") + column("MAC ADDRESS"), device.getHeader());
    }
}
