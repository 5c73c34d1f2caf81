/*
 * Static helpers that read the Android id, the connection state and the interface addresses. The
 * private constructor keeps the class from being instantiated.
 */
package app.player.livetv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Facts about the device's network.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** The device's Android id, or "" when it has none. */
    public static String getIdentifier(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** True when no network is connected. */
    public static boolean isUnavailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // reports the network as unavailable rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** The device's non-loopback addresses, separated by spaces ("" when none). */
    public static String getAddress(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            // Every interface is listed, including ones that are down. IPv6 addresses come out
            // too, possibly with a scope suffix such as %wlan0.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        if (builder.length() > 0) {
                            builder.append(' ');
                        }
                        builder.append(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            // On failure, the addresses gathered so far are still returned.
            e.printStackTrace();
        }
        return builder.toString();
    }
}
