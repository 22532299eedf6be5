package uk.co.obvetra.blackboxlauncher.Network;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.TimeZone;

/**
 * Asks a time server for the current time by SNTP.
 */
public class SNTPClient
{
    /**
     * The time server that is asked.
     */
    public static String TimeServer = "pool.ntp.org";

    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MS = 5000;
    // Seconds from 1900, where NTP time starts, to 1970, where Java time starts
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    public interface Listener
    {
        void onTimeReceived(String location, Date date, Exception ex);
    }

    /**
     * Asks the time server on a background thread, then calls the listener once: with the date,
     * or with a null date and the exception.
     */
    public static void getDate(TimeZone timeZone, Listener listener)
    {
        new Thread(() ->
        {
            Date date = null;
            Exception error = null;

            try (DatagramSocket socket = new DatagramSocket())
            {
                socket.setSoTimeout(TIMEOUT_MS);

                // Leap indicator 0, version 3, mode 3 (client)
                byte[] buffer = new byte[48];
                buffer[0] = 0x1B;
                socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(TimeServer), NTP_PORT));
                socket.receive(new DatagramPacket(buffer, buffer.length));

                // The server's transmit timestamp: seconds since 1900, then a 32-bit fraction
                long seconds = ReadUnsigned32(buffer, 40);
                long fraction = ReadUnsigned32(buffer, 44);
                date = new Date((seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L);
            }
            catch (Exception e)
            {
                error = e;
            }

            listener.onTimeReceived(timeZone.getID(), date, error);
        }).start();
    }

    private static long ReadUnsigned32(byte[] buffer, int offset)
    {
        long value = 0;
        for (int i = offset; i < offset + 4; i++)
            value = (value << 8) | (buffer[i] & 0xFF);
        return value;
    }
}
