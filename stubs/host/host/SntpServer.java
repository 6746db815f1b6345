// Stands in for a public NTP server (e.g. time.google.com): an SNTP server on 127.0.0.1 UDP port 123 serving this machine's clock.
package host;

import java.io.IOException;
import java.net.*;
import java.nio.ByteBuffer;

public final class SntpServer {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    // JVM-wide marker, so a start() from another class loader (Robolectric sandbox) sees the port as ours.
    private static final String RUNNING = "host.SntpServer.running";
    private static boolean started;

    private SntpServer() {}

    /** Starts the server once; a port already bound by an earlier start in this JVM counts as running. */
    public static synchronized void start() throws IOException {
        if (started) return;
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 123));
        } catch (BindException e) {
            if (System.getProperty(RUNNING) != null) { started = true; return; }
            throw e;
        }
        Thread t = new Thread(() -> serve(socket), "sntp-server");
        t.setDaemon(true);
        t.start();
        System.setProperty(RUNNING, "true");
        started = true;
    }

    private static void serve(DatagramSocket socket) {
        byte[] in = new byte[512];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(in, in.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < 48) continue;
                ByteBuffer reply = ByteBuffer.allocate(48);
                int version = (in[0] >> 3) & 7;
                reply.put((byte) ((version == 0 ? 4 : version) << 3 | 4)); // LI 0, request's version, mode 4 (server)
                reply.put((byte) 1);           // stratum 1
                reply.put(in[2]);              // poll interval, echoed
                reply.put((byte) -20);         // precision ~1 microsecond
                reply.putInt(0);               // root delay
                reply.putInt(0);               // root dispersion
                reply.put("LOCL".getBytes(java.nio.charset.StandardCharsets.US_ASCII)); // reference id
                reply.putLong(toNtp(received)); // reference timestamp
                reply.put(in, 40, 8);          // origin = the request's transmit timestamp
                reply.putLong(toNtp(received)); // receive timestamp
                reply.putLong(toNtp(System.currentTimeMillis())); // transmit timestamp
                socket.send(new DatagramPacket(reply.array(), 48, request.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    /** Milliseconds since 1970 to a 64-bit NTP timestamp (seconds since 1900 . 32-bit fraction). */
    static long toNtp(long millis) {
        long seconds = Math.floorDiv(millis, 1000L) + SECONDS_1900_TO_1970;
        long fraction = Math.floorMod(millis, 1000L) * 0x100000000L / 1000L;
        return seconds << 32 | fraction;
    }
}
