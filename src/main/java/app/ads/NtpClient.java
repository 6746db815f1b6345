package app.ads;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;

/**
 * Asks an NTP server for the time. The listener has been told the result or the error by the time
 * requestTime returns.
 */
public class NtpClient {
    public TimeSyncListener listener;

    public void setTimeSyncListener(TimeSyncListener listener) {
        this.listener = listener;
    }

    public void requestTime(String host, int timeoutMs) {
        NTPUDPClient client = new NTPUDPClient();
        // Set this before open(), which applies it to the socket, so getTime gives up after
        // timeoutMs instead of waiting for a lost reply.
        client.setDefaultTimeout(Duration.ofMillis(timeoutMs));
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(host));
            // This is the server's transmit time in Java milliseconds, with no correction for
            // network delay.
            listener.onTime(info.getMessage().getTransmitTimeStamp().getTime());
        } catch (IOException e) {
            // An unknown host is an IOException and lands here too; other exceptions propagate to
            // the caller.
            listener.onError(e);
        } finally {
            // Runs on success and on error alike, so the socket is always released.
            client.close();
        }
    }

    public interface TimeSyncListener {
        void onMessage(String message);

        void onTime(long time);

        void onError(Exception ex);

        void onFlag(boolean flag);
    }
}
