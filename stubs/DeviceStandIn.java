// Stand-in for the network device that the installer finds and updates: it is not the device, only
// enough of one for the installer's own code to run against, on a machine that has none.
// JDK only. Start it as: java stubs/DeviceStandIn.java ADDRESS HTTP_PORT NAME MAC
// It announces itself to UDP port 30303 of 127.0.0.1 every few seconds, serves a page naming it,
// hands out a new syset on each /api/setSystemData.cgi, takes firmware and web page uploads on the
// current syset only, and answers the status polls /BYTESTAT and /bootloader.htm.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

// A plain socket server rather than com.sun.net.httpserver, which would send the Page-Id header as
// "Page-id", a name that NetUtil.parseCookies does not match.
@SuppressWarnings("deprecation") // DataInputStream.readLine, for the ASCII request head
public class DeviceStandIn {
  static volatile int syset = 1000;
  // bytes of the current upload received so far, then the stored file's size
  static volatile long byteStat;
  // size of the last firmware stored, which counts as programmed at once
  static volatile long bootloaderBytes;

  public static void main(String[] args) throws Exception {
    String address = args[0];
    int port = Integer.parseInt(args[1]);
    String name = args[2];
    ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(address));
    new Thread(() -> {
      while (true) {
        try {
          Socket socket = server.accept();
          new Thread(() -> serve(socket, name)).start();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
    System.out.println(name + " serves http://" + address + ":" + port + "/");

    String announcement = port == 80 ? name + "\r\n" + args[3] + "\r\n" : name + "|" + port + "|" + args[3];
    byte[] data = announcement.getBytes(StandardCharsets.US_ASCII);
    DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0));
    while (true) {
      socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 30303));
      Thread.sleep(3000);
    }
  }

  // One request a connection, answered with HTTP/1.0 and closed.
  static void serve(Socket connection, String name) {
    try (Socket socket = connection) {
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      String[] request = in.readLine().split(" ");
      long length = 0;
      String type = "";
      for (String line; !(line = in.readLine()).isEmpty(); ) {
        String header = line.toLowerCase();
        if (header.startsWith("content-length:")) {
          length = Long.parseLong(line.substring(15).trim());
        } else if (header.startsWith("content-type:")) {
          type = line.substring(13).trim();
        }
      }
      String target = request[1];
      String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
      boolean post = request[0].equals("POST");
      String headers = "";
      String body = "";
      String status = "200 OK";
      if (path.equals("/")) {
        body = "<html><body><h1>" + name + "</h1></body></html>";
      } else if (path.equals("/api/setSystemData.cgi")) {
        headers = "Page-Id: syset=" + (++syset) + "\r\n";
      } else if (path.equals("/BYTESTAT")) {
        body = Long.toString(byteStat);
      } else if (path.equals("/bootloader.htm")) {
        body = Long.toString(bootloaderBytes);
      } else if (post && path.equals("/api/uploadForm.htm")) {
        status = upload(in, length, type, target, target.equals(path + "?U=" + syset), true);
      } else if (post && path.startsWith("/api/fpupload")) {
        status = upload(in, length, type, target, path.equals("/api/fpupload" + syset), false);
      } else {
        status = "404 Not Found";
      }
      OutputStream out = socket.getOutputStream();
      out.write(("HTTP/1.0 " + status + "\r\n" + headers + "Content-Length: " + body.length() + "\r\n\r\n" + body)
          .getBytes(StandardCharsets.US_ASCII));
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Reads the multipart body, keeps its file part and prints the file's name, size and SHA-256.
  static String upload(DataInputStream in, long length, String type, String target, boolean currentSyset,
      boolean firmware) throws Exception {
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    byteStat = 0;
    while (byteStat < length) {
      int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - byteStat));
      if (n < 0) {
        break;
      }
      received.write(buffer, 0, n);
      byteStat += n;
    }
    if (!currentSyset) {
      System.out.println("Refused " + target + ": the current syset is " + syset);
      return "403 Forbidden";
    }
    // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
    String all = received.toString(StandardCharsets.ISO_8859_1);
    String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
    int nameAt = all.indexOf("filename=\"") + 10;
    int start = all.indexOf("\r\n\r\n") + 4;
    byte[] file = all.substring(start, all.indexOf(boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    byteStat = file.length;
    if (firmware) {
      bootloaderBytes = file.length;
    }
    StringBuilder sha = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-256").digest(file)) {
      sha.append(String.format("%02x", b));
    }
    System.out.println("Received " + all.substring(nameAt, all.indexOf('"', nameAt)) + " on " + target + ": "
        + file.length + " bytes, SHA-256 " + sha);
    return "200 OK";
  }
}
