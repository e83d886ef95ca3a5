/*
 * Server settings kept in static fields and shared by all code without an instance; by default
 * authentication, DDNS updates and UPnP are off.
 */
package cn.com.melvonex.rtspserver.network;

public class ServiceConfig {

    public static boolean isServerAuthentication = false;
    public static String username = "";
    public static String password = "";

    public static boolean isServerUpdateDDNS = false;
    public static String ddns_host = "";
    public static String ddns_username = "";
    public static String ddns_password = "";
    public static String serverDDNSNetworkType = "all";

    public static boolean isServerUPnP = false;

}
