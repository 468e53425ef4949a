/*
 * Starts stubs/DeviceStandIn.java as a child JVM with the given address, port, name and MAC. A
 * reader thread copies the child's output into lines, and device is given the same four values for
 * tests to hand to the code under test.
 */
package com.miladex;

import com.miladex.net.TEDFoundEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/**
 * Runs the device stand-in, stubs/DeviceStandIn.java, for a test and hands on the lines it prints.
 */
public class StandInDevice {
    private final Process process;
    public final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    public final TEDFoundEvent device = new TEDFoundEvent();

    public StandInDevice(String address, int port, String name, String mac) throws Exception {
        process = new ProcessBuilder("java", "stubs/DeviceStandIn.java", address, Integer.toString(port), name, mac)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
            }
        });
        // Daemon, so a reader still blocked on the child's output cannot keep the test JVM
        // running.
        reader.setDaemon(true);
        reader.start();
        // The first line the child prints comes after its server socket is bound. Taking it here
        // leaves only later upload reports in lines, and no line within 60 seconds fails the test.
        assertNotNull("the device stand-in did not start", lines.poll(60, TimeUnit.SECONDS));
        device.netBIOSName = name;
        device.ipAddress = address;
        device.port = port;
        device.macAddress = mac;
    }

    public void stop() {
        process.destroy();
    }
}
