/*
 * Looks up a local IPv4 address by scanning the device's network interfaces.
 */
package com.yr.gamesdk.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {

    /**
     * The device's first non-loopback IPv4 address, or null.
     */
    public static String getHostIp() {
        try {
            // Interfaces and addresses are scanned in the order the system lists them, so the
            // first match wins, whatever network it belongs to.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure while listing interfaces is logged and falls through to null, the same
            // result as finding no address.
            e.printStackTrace();
        }
        return null;
    }
}
