/*
 * Listens on the fixed UDP port 30303 for device announcements, records each new sender once and
 * notifies registered listeners. The constructor starts the receive thread. Once the socket binds,
 * that thread starts a second thread that animates the progress bar forever. Each datagram's
 * sender address is turned into dotted text and checked against tedIP. A new sender's payload is
 * parsed and appended to the four parallel lists at the same index, then passed to triggerEvent,
 * which fans out through tedFound to every listener.
 */
package com.miladex.net;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class MCHPDetectServer implements TEDFoundListener {
  /**
   * Bound inside StartThread.run; it stays null if binding fails.
   */
  DatagramSocket socket;
  Thread thread;
  Thread searchBarThread;

  /**
   * Four parallel lists: entries at the same index describe one device, because run appends to all
   * four together. tedIP also serves as the set of addresses already seen.
   */
  ArrayList tedIP = new ArrayList();
  ArrayList tedMAC = new ArrayList();
  ArrayList tedPort = new ArrayList();
  ArrayList tedNETBIOS = new ArrayList();

  Component mainPane;
  JProgressBar searchBar;

  public MCHPDetectServer(Component mp, JProgressBar searchBar) {
    mainPane = mp;
    this.searchBar = searchBar;
    // Receiving starts at once on its own thread, so the constructor returns without waiting for
    // the bind.
    new StartThread();
  }

  ArrayList listeners = new ArrayList();

  public void addTEDFoundListener(TEDFoundListener l) {
    listeners.add(l);
  }

  public void removeTEDFoundListener(TEDFoundListener l) {
    listeners.remove(l);
  }

  /**
   * Calls each registered listener in the order it was added, on the caller's thread. For
   * discovered devices that is the receive thread, not the Swing event thread.
   */
  public void tedFound(TEDFoundEvent tfe) {
    Iterator i = listeners.iterator();
    while (i.hasNext()) {
      TEDFoundListener tfl = (TEDFoundListener) i.next();
      tfl.tedFound(tfe);
    }
  }

  public void triggerEvent(String netBios, String ip, int port, String mac) {
    TEDFoundEvent tfe = new TEDFoundEvent();
    tfe.netBIOSName = netBios;
    tfe.ipAddress = ip;
    tfe.port = port;
    tfe.macAddress = mac;
    tedFound(tfe);
  }

  public class SearchBarThread implements Runnable {
    SearchBarThread() {
      searchBarThread = new Thread(this);
      searchBarThread.start();

    }

    /**
     * The bar range is 0..30 and each step waits 250 ms, so one sweep takes about 7.75 s before it
     * restarts at 0. The loop has no exit, and interrupts are swallowed.
     */
    public void run() {
      searchBar.setValue(0);
      searchBar.setMaximum(30);
      searchBar.setForeground(Color.BLUE);
      while (true) {
        for (int i = 0; i < 31; i++) {
          searchBar.setValue(i);
          try {
            Thread.sleep(250);
          } catch (Exception ext) {
          }
        }
      }
    }
  }

  public class StartThread implements Runnable {
    StartThread() {
      thread = new Thread(this);
      thread.start();
    }

    public void run() {
      try {
        int port = 30303;
        try {
          socket = new DatagramSocket(port);
          System.out.println("Server is started\n");
          // The bar animation starts only after the bind succeeds, so a bind failure shows the
          // dialog without moving the bar.
          new SearchBarThread();
          // The loop has no exit. Any IOException other than UnknownHostException leaves the loop
          // and ends the thread through the outer catch.
          while (true) {
            try {
              // allocating byte array in memory to receive UDP data
              byte[] buffer = new byte[1024];
              // DatagramPacket to receive UDP data from net
              DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
              // waiting to receive data from net
              socket.receive(packet);
              // sender address, written below as 4 numbers separated by "." in IPv4
              InetAddress client = packet.getAddress();
              // Builds dotted decimal text from the first four address bytes. The & 0xff turns a
              // signed byte such as -64 into 192.
              String ipString = "";
              for (int i = 0; i < 4; i++) {
                if (i > 0)
                  ipString += ".";
                int byteAddy = client.getAddress()[i] & 0xff;
                ipString += Integer.toString(byteAddy, 10);
              }

              // Duplicates are detected by address text alone, so later announcements from a
              // recorded IP are ignored even if their content differs.
              if (!tedIP.contains(ipString)) {
                System.out.println("Adding device " + ipString);
                // Decodes only the received length, using the platform default charset.
                String b = new String(buffer, 0, packet.getLength());
                int tport = 80;
                String nb = "";
                String mac = "";
                try {
                  // Accepts two formats. The first is pipe-separated name|port|mac, e.g.
                  // "NODE|8080|AA" gives name NODE, port 8080 and mac AA, with the mac not
                  // trimmed. The second is CR/LF-separated lines holding name then MAC;
                  // StringTokenizer treats each of \r and \n as a delimiter and skips empty lines.
                  if (StringUtil.contains("|", b)) {
                    StringTokenizer st = new StringTokenizer(b, "|");

                    nb = st.nextToken().trim();
                    tport = Integer.parseInt(st.nextToken().trim());
                    mac = st.nextToken();
                  } else {
                    StringTokenizer st = new StringTokenizer(b, "\r\n");
                    nb = st.nextToken().trim();
                    // Port 0 is later treated like 80 when URLs and display text are built.
                    tport = 0;
                    mac = st.nextToken();
                  }
                } catch (NoSuchElementException nse) {
                  System.out.println("Ignoring malformed announcement from " + ipString);
                  continue;
                } catch (NumberFormatException nfe) {
                  System.out.println("Ignoring malformed announcement from " + ipString);
                  continue;
                }
                System.out.println("ADDING");
                System.out.println("NETBIOS:" + nb);
                System.out.println("PORT:" + tport);
                System.out.println("MAC:" + mac);
                // All four lists are appended before the event fires, which keeps their indexes
                // aligned.
                tedIP.add(ipString);
                tedPort.add(new Integer(tport));
                tedMAC.add(mac);
                tedNETBIOS.add(nb);
                triggerEvent(nb, ipString, tport, mac);

              }
            } catch (UnknownHostException ue) {
              JOptionPane.showMessageDialog(mainPane, "Unknown Host Exception",
                  "Installer Error", JOptionPane.ERROR_MESSAGE);
              System.out.println(ue.getMessage());
              ue.printStackTrace(System.out);
            }
          } // while
        } // try - port binding
        catch (BindException b) {
          // If the port cannot be bound, this dialog is shown and the thread ends without
          // retrying.
          JOptionPane.showMessageDialog(mainPane, "Installer can't bind to port 30303",
              "Installer Error", JOptionPane.ERROR_MESSAGE);
        }
      } // try - creation of server socket
      catch (IOException e) {
        System.err.println(e);
      }
    } // run method
  } // class StartThread
}
