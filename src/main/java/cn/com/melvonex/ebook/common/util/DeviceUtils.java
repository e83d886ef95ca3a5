package cn.com.melvonex.ebook.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Facts about this pad on the network.
 */
public class DeviceUtils {

    /**
     * The pad's IPv4 address on Wi-Fi, "a.b.c.d" ("0.0.0.0" when Wi-Fi has no address).
     */
    public static String getIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // The int holds the address in network order read as little-endian: the low byte is the
        // first number.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
