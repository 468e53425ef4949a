/*
 * Drives UpdateFirmwareDialog end to end against a StandInDevice. update builds the dialog, types
 * a path and clicks Update later, and each test then waits on the progress bar's text for the
 * final state. For each upload it accepts, the device process prints the file name, endpoint, size
 * and SHA-256, which the tests compare with what they wrote.
 */
package com.miladex.gui;

import com.miladex.StandInDevice;
import com.miladex.Windows;
import com.miladex.net.NetUtil;
import com.miladex.net.TEDFoundEvent;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpdateFirmwareDialogTest {
    static StandInDevice standIn;
    UpdateFirmwareDialog dialog;

    @BeforeClass
    public static void startDevice() throws Exception {
        standIn = new StandInDevice("127.0.0.51", 18051, "TED-FW", "00:04:A3:00:00:51");
    }

    @AfterClass
    public static void stopDevice() {
        standIn.stop();
    }

    private void update(TEDFoundEvent device, String path) {
        dialog = new UpdateFirmwareDialog(device);
        dialog.pack();
        Windows.find(dialog, JTextField.class, null).setText(path);
        Windows.clickLater(Windows.find(dialog, JButton.class, "Update"));
    }

    /** Uploads a file through the dialog and checks what the device received, and the full bar. */
    private void uploadAndCheck(String name, int size, String endpoint) throws Exception {
        byte[] content = new byte[size];
        // Seeding Random with the size gives the same bytes for a given size on every run, and
        // different content for the two files.
        new Random(size).nextBytes(content);
        File file = new File(Files.createTempDirectory("update").toFile(), name);
        Files.write(file.toPath(), content);
        update(standIn.device, file.getPath());
        JProgressBar bar = Windows.find(dialog, JProgressBar.class, null);
        // Waits up to 300 × 100 ms, thirty seconds, for the bar to read Done.
        for (int i = 0; i < 300 && !"Done".equals(bar.getString()); i++) {
            Thread.sleep(100);
        }
        assertEquals("Done", bar.getString());
        // The bar must end full at exactly the file's size in bytes.
        assertEquals(size, bar.getMaximum());
        assertEquals(size, bar.getValue());
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) {
            sha.append(String.format("%02x", b));
        }
        // The device's report for this upload. Checking the start with the endpoint and the end
        // with the size and digest leaves the syset number between them unchecked, as in "on
        // /api/fpupload1002: 500000 bytes, SHA-256 …".
        String received = standIn.lines.poll(10, TimeUnit.SECONDS);
        assertTrue(received, received.startsWith("Received " + name + " on " + endpoint));
        assertTrue(received, received.endsWith(": " + size + " bytes, SHA-256 " + sha));
        dialog.dispose();
    }

    @Test
    public void uploadsFirmwareThenWebPagesUntilTheBarIsFull() throws Exception {
        uploadAndCheck("firmware.bin", 400000, "/api/uploadForm.htm?U=");
        // Larger than the firmware, so waiting on the bytes programmed would never end.
        uploadAndCheck("MPFS.bin", 500000, "/api/fpupload");
    }

    @Test
    public void anUploadThatFailsIsShownAsFailed() throws Exception {
        // No StandInDevice is started at this address and port, so the upload cannot reach a
        // device.
        TEDFoundEvent gone = new TEDFoundEvent();
        gone.ipAddress = "127.0.0.52";
        gone.port = 18052;
        // An empty file whose name starts with MPFS.
        File file = File.createTempFile("MPFS", ".bin");
        update(gone, file.getPath());
        JProgressBar bar = Windows.find(dialog, JProgressBar.class, null);
        for (int i = 0; i < 100 && !"Upload failed".equals(bar.getString()); i++) {
            Thread.sleep(100);
        }
        assertEquals("Upload failed", bar.getString());
        dialog.dispose();
    }

    @Test
    public void noFileChosenGivesAnErrorAndSendsNothing() throws Exception {
        // Remembers the shared syset, since any syset request to the device would replace it with
        // a new number.
        Object syset = NetUtil.cookieMap.get("syset");
        update(standIn.device, "");
        assertEquals("Please choose a file to upload",
                Windows.find(Windows.waitForDialog("File not selected"), JOptionPane.class, null).getMessage());
        // The error is still showing, so a second wait finds the same dialog at once to dispose
        // it.
        Windows.waitForDialog("File not selected").dispose();
        // Leaves a second for any request to reach the device before checking that none was made.
        Thread.sleep(1000);
        assertEquals("no syset was asked for", syset, NetUtil.cookieMap.get("syset"));
        dialog.dispose();
    }
}
