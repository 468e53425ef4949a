/*
 * Tests MCHPDetectServer by sending UDP announcements from loopback addresses and reading the
 * TEDFoundEvents its listener puts into found. One server serves the whole class. Setup keeps
 * announcing from one address until an event arrives, which proves the socket is bound, so tests
 * never race the server's startup. All tests share the one queue, so each test takes its own
 * events in the order it sent them.
 */
package com.miladex.net;

import com.miladex.Windows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Announcements sent to the one server this JVM binds on UDP port 30303. Each test sends from its
 * own loopback addresses, since the server takes an address once for the life of the JVM.
 */
public class MCHPDetectServerTest {
    static MCHPDetectServer server;
    static final BlockingQueue<TEDFoundEvent> found = new LinkedBlockingQueue<TEDFoundEvent>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MCHPDetectServer(null, new JProgressBar());
        server.addTEDFoundListener(new TEDFoundListener() {
            public void tedFound(TEDFoundEvent event) {
                found.add(event);
            }
        });
        // Bound once an announcement gets through.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            // Only the sender address of this announcement is checked afterwards.
            announce("127.0.0.20", "ready|80|00");
            Thread.sleep(100);
        }
        assertEquals("127.0.0.20", found.take().ipAddress);
    }

    static void announce(String from, String text) throws Exception {
        // Binding to from makes it the packet's source address, which is the address the server
        // reports as ipAddress.
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0));
        byte[] data = text.getBytes("US-ASCII");
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 30303));
        socket.close();
    }

    static void assertFound(String name, String ip, int port, String mac) throws InterruptedException {
        TEDFoundEvent event = found.poll(5, TimeUnit.SECONDS);
        // Joining the four fields into one string puts all of them in a single failure message.
        assertEquals(name + " " + ip + " " + port + " " + mac,
                event.netBIOSName + " " + event.ipAddress + " " + event.port + " " + event.macAddress);
    }

    @Test
    public void readsBothAnnouncementForms() throws Exception {
        // The pipe form is name|port|MAC. The CRLF form is name then MAC, and the server reports
        // it with port 0.
        announce("127.0.0.21", "TED-A|8080|00:04:A3:00:00:21");
        assertFound("TED-A", "127.0.0.21", 8080, "00:04:A3:00:00:21");
        announce("127.0.0.22", "TED-B\r\n00:04:A3:00:00:22\r\n");
        assertFound("TED-B", "127.0.0.22", 0, "00:04:A3:00:00:22");
    }

    @Test
    public void skipsMalformedAnnouncementsAndReportsEachAddressOnce() throws Exception {
        // A non-numeric port, a missing MAC and a CRLF form with no MAC must each give no event.
        // Otherwise the first event polled would not carry the fourth announcement's values.
        announce("127.0.0.23", "TED-C|port|00:04:A3:00:00:23");
        announce("127.0.0.23", "TED-C|80");
        announce("127.0.0.23", "TED-C\r\n");
        announce("127.0.0.23", "TED-C|80|00:04:A3:00:00:23");
        assertFound("TED-C", "127.0.0.23", 80, "00:04:A3:00:00:23");
        // A new name and port from an address already reported give no event within one second.
        announce("127.0.0.23", "TED-D|81|00:04:A3:00:00:24");
        assertNull(found.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aRemovedListenerHearsNothing() throws Exception {
        final BlockingQueue<TEDFoundEvent> removed = new LinkedBlockingQueue<TEDFoundEvent>();
        TEDFoundListener listener = new TEDFoundListener() {
            public void tedFound(TEDFoundEvent event) {
                removed.add(event);
            }
        };
        // After add then remove, only the setup listener remains. Polling found first makes sure
        // the event has been delivered before removed is checked.
        server.addTEDFoundListener(listener);
        server.removeTEDFoundListener(listener);
        announce("127.0.0.25", "TED-E|80|00:04:A3:00:00:25");
        assertFound("TED-E", "127.0.0.25", 80, "00:04:A3:00:00:25");
        assertNull(removed.poll());
    }

    @Test
    public void aSecondServerCannotBindThePort() throws Exception {
        // The class's server already holds port 30303, so this second server is expected to show
        // the Installer Error dialog instead of throwing.
        new MCHPDetectServer(null, new JProgressBar());
        JDialog error = Windows.waitForDialog("Installer Error");
        assertEquals("Installer can't bind to port 30303", Windows.find(error, JOptionPane.class, null).getMessage());
        error.dispose();
    }
}
