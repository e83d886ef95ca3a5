/*
 * Holds the socket settings: a default address, ports and stream values kept as changeable
 * statics, and fixed constants for reconnect wait, connect timeout and heartbeat interval.
 */
package cn.com.melvonex.ebook.config;

public class SocketConfig {

	//ip地址   timeOffset,port,fileport
    public static String ip = "192.168.4.225";
    /**
     * Not final, so code elsewhere can replace these ports at run time; the values here are only
     * starting values.
     */
    public static int jsonPort = 9600;
    public static int pcsharePort = 9001;
    public static int padsharePort = 9002;
    public static int fileUp_DownPort = 9003;
    public static int Screen_Service_Port=9004;
    public static int udpServicePort = 24435;//UDP band service port
    public static int rv_width=1152;
    public static int rv_height=720;
    public static int rv_bitrate=2000000;
    public static int rv_fps=12;
    public static int rv_iframe=2;

    
    /**
     * Final, like the timing values below, so these are compile-time constants copied into the
     * classes that use them.
     */
    public static final int conncationTimes = 80;
    
    /**
     * socket 重连间隔
     */
    public final static int ReConnctionWaitTime=5000;
    /**
     * socket 连接超时时间
     */
    public final static int SocketConnOutTime=5000;
    /**
     * 心跳间隔时间
     */
    public final static int HeartBeatTime=8000;
    

    
}
