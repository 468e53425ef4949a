/*
 * Tests NetUtil's static helpers against a StandInDevice: reading Page-Id headers into the static
 * cookieMap, uploading a web page file, and the byte-count polls, including what they return when
 * no device answers.
 */
package com.miladex.net;

import com.miladex.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.Header;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetUtilTest {
    static StandInDevice standIn;

    @BeforeClass
    public static void startDevice() throws Exception {
        standIn = new StandInDevice("127.0.0.31", 18031, "TED-NET", "00:04:A3:00:00:31");
    }

    @AfterClass
    public static void stopDevice() {
        standIn.stop();
    }

    @Test
    public void pageIdHeadersAreSplitAtTheFirstCommaAndTheFirstEquals() {
        // The null entry must be passed over without error. "syset=42,key=a=b,c=d" is split only
        // at its first comma, and each part at its first equals, giving syset 42 and key a=b,c=d.
        NetUtil.parseCookies(new Header[] { null, new Header("Set-Cookie", "syset=1"),
                new Header("Page-Id", "syset=42,key=a=b,c=d"), new Header("Page-Id", "only=7") });
        assertEquals("42", NetUtil.cookieMap.get("syset"));
        assertEquals("a=b,c=d", NetUtil.cookieMap.get("key"));
        assertEquals("7", NetUtil.cookieMap.get("only"));
    }

    @Test
    public void webPagesGoToFpuploadWhateverTheCaseOfTheirName() throws Exception {
        File page = new File(Files.createTempDirectory("pages").toFile(), "site-foot.img");
        Files.write(page.toPath(), new byte[3000]);
        NetUtil.uploadFile(standIn.device, page);
        String received = standIn.lines.poll(10, TimeUnit.SECONDS);
        // The file is expected on the fpupload endpoint with the current syset appended.
        assertTrue(received, received.startsWith("Received site-foot.img on /api/fpupload" + NetUtil.cookieMap.get("syset")
                + ": 3000 bytes"));
        // After the upload, /BYTESTAT reports the stored 3000 bytes, and /bootloader.htm reports 0
        // because this device process has been sent no firmware.
        assertEquals(3000, NetUtil.getByteStat(standIn.device));
        assertEquals(0, NetUtil.getBootloaderBytes(standIn.device));
    }

    @Test
    public void anUnreachableDeviceGivesNoBytesAndTheLastSyset() {
        TEDFoundEvent gone = new TEDFoundEvent();
        gone.ipAddress = "127.0.0.32";
        gone.port = 18032;
        // With no device answering, getSyset falls back to the value already in cookieMap, and
        // both byte polls give 0.
        NetUtil.cookieMap.put("syset", "77");
        assertEquals("77", NetUtil.getSyset(gone));
        assertEquals(0, NetUtil.getByteStat(gone));
        assertEquals(0, NetUtil.getBootloaderBytes(gone));
    }
}
