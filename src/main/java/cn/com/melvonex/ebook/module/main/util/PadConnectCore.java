/*
 * Reconnects the pad to its classroom server, either by opening the JSON socket directly or by
 * running a username/password login, with a UDP listener as the fallback waiting state. A UDP
 * broadcast or a call to autoConnection starts a flow. Server type 3 accounts go to
 * connnectionAirBox and other accounts go to otherLoginFlow. Every path that does not open the
 * socket restarts UDP listening, so the next broadcast retries. The onLine flag gates both the
 * reconnect entry point and the socket open, and connnectionAirBox writes the shared SocketConfig
 * ip and port before opening.
 */
package cn.com.melvonex.ebook.module.main.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.SocketConfig;
import cn.com.melvonex.ebook.db.THistoryLoginIP;
import cn.com.melvonex.ebook.db.service.IHistoryLoginIPListService;
import cn.com.melvonex.ebook.db.service.impl.HistoryLoginIPListService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.ebook.socket.udp.UdpLoginInterface;
import cn.com.melvonex.ebook.socket.udp.UdpLoginService;

/**
 * 重连管理类 UDP广播
 */
public class PadConnectCore {

    //判断是否是否在线（断网后不处理）
    private boolean onLine = true;
    private Controller controller;
    private UdpLoginService udpLoginService;
    private LocalBroadcastManager localBroadcastManager;
    private IHistoryLoginIPListService iHistoryLoginIPListService;
    /**
     * Optional; when it is null, login results are reported to no one.
     */
    private MainActivity.switchBoxListener switchBoxListener;

    public void setSwitchBoxListener(MainActivity.switchBoxListener switchBoxListener) {
        this.switchBoxListener = switchBoxListener;
    }

    /**
     * Gets the Controller and LocalBroadcastManager singletons from the application context, then
     * registers the UDP callback, so broadcasts are handled as soon as startUdpReceive is called.
     */
    public PadConnectCore() {
        controller = Controller.getInstance(AppApplication.appApplication);
        localBroadcastManager = LocalBroadcastManager.getInstance(AppApplication.appApplication);
        initUdpService();
    }

    private void initUdpService() {
        udpLoginService = UdpLoginService.getUdpInstance();
        udpLoginService.setUdpLoginInterface(new UdpLoginInterface() {
            @Override
            public void udpMessageRecived() {
                // Listening stops before the login flow so that one broadcast triggers one
                // attempt; each flow restarts listening itself when it fails or does not open the
                // socket.
                udpLoginService.stopUdpService();
                FileUtils.writeFileToSD(DateUtils.getStringToday() + ": 监听到UDP");
                Log.i("oywf", "监听到UDP");
                // Uses the account currently logged in, not one passed in by a caller.
                udpReceiveFlow(AccountUtils.getInstance().getLoginAccount());
            }
        });
    }

    /**
     * 得到udp信息之后的登陆流程
     *
     * @param account
     */
    private void udpReceiveFlow(Account account) {
        // Server type 3 skips the password login and opens the socket from the account's stored IP
        // and port; any other type logs in again first.
        if (account.getServerType() == 3) {
            connnectionAirBox(account);
        } else {
            otherLoginFlow(account);
        }
    }

    /**
     * 开启UDP接收数据
     */
    public void startUdpReceive() {
        if (udpLoginService != null) {
            udpLoginService.startUdpService();
        }
    }

    /**
     * 释放UDP资源
     */
    public void releaseUdpReceive() {
        if (udpLoginService != null) {
            // Stops listening, then releases; udpLoginService is not cleared here, so later calls
            // still reach the same instance.
            udpLoginService.stopUdpService();
            udpLoginService.releaseUDP();
        }
    }

    /**
     * 结束UdpService
     */
    public void stopUdpReceive() {
        udpLoginService.stopUdpService();
    }

    /**
     * 重连时的登陆流程
     */
    public void autoConnection(Account acc) {
        Log.i("oywf", "Acc--->" + acc.toString());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + ": 自动重连 :" + acc.getServerType() + " : " + udpLoginService.isUdpServiceAlive());
        // Three guards must all pass: the JSON socket client reports it needs a connection, onLine
        // is true, and the UDP listener is not running. While the listener runs, reconnection is
        // left to the next broadcast.
        if (controller.getJsonSocketClient().isNeedConn()) {
            if (onLine) {
                if (!udpLoginService.isUdpServiceAlive()) {
                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ": 进入重连机制");
                    Log.i("oywf", "进入重连机制");
                    // In an air classroom the socket is opened directly whatever the server type;
                    // otherwise type 3 opens it and other types log in again.
                    if (ENV.isInAirClassroom) {
                        connnectionAirBox(acc);
                    } else {
                        if (acc.getServerType() == 3) {
                            connnectionAirBox(acc);
                        } else {
                            otherLoginFlow(acc);
                        }
                    }
                }
            }
        }
    }

    /**
     * 普通的重连，登入的方法
     */
    public void otherLoginFlow(Account account) {
        //0 = wifi 1= 3g/4g 2 = 本地
        LoginCore loginCore = new LoginCore(account.getJ_username(), account.getJ_password(), false, new LoginInterface() {

            @Override
            public void loginSuccess(Account account) {
                Log.i("oywf", "otherLoginFlow服务端返回-->" + account.getServerType());
                // After a successful login, class resources are asked to refresh and the listener
                // is told the switch succeeded, before the connection path is chosen.
                localBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.freshClassResource"));
                if (switchBoxListener != null) {
                    switchBoxListener.switchBoxSuccess(account);
                }
                // A type 3 result opens the socket; any other type resumes UDP listening to wait
                // for the next broadcast.
                if (account.getServerType() == 3) {
                    connnectionAirBox(account);
                } else {
                    udpLoginService.startUdpService();
                }
            }

            @Override
            public void loginFail() {
                if (switchBoxListener != null) {
                    switchBoxListener.switchBoxFail();
                }
                // A failed login also resumes listening, so the retry happens on the next
                // broadcast.
                udpLoginService.startUdpService();
            }

        });
        // With login preference 2 (the value read when unset is 1), the login goes to the most
        // recently used IP from history. With no history entry, or any other preference, the
        // normal login flow runs.
        if (PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN, 1) == 2) {
            iHistoryLoginIPListService = HistoryLoginIPListService.getService(AppApplication.appApplication);
            THistoryLoginIP historyLoginIP = iHistoryLoginIPListService.getHistoryLoginIPByTime();
            if (historyLoginIP != null) {
                FileUtils.writeFileToSD(DateUtils.getStringToday() + "最近一次本地登陆地址-->" + historyLoginIP.getIp());
                loginCore.loginByIp(historyLoginIP.getIp());
            } else {
                loginCore.loginFlow();
            }
        } else {
            loginCore.loginFlow();
        }
    }


    public void connnectionAirBox(Account acc) {
        // An empty socket IP or being offline falls back to UDP listening instead of opening the
        // socket.
        if (!TextUtils.isEmpty(acc.getSocketIp()) && onLine) {
            // These are static fields shared across the app; the screen-share service later opens
            // its image socket to the same SocketConfig.ip.
            SocketConfig.ip = acc.getSocketIp();
            SocketConfig.jsonPort = acc.getSocketPort();
            controller.getJsonSocketClient().setisOpenRenConn(true);
            FileUtils.writeFileToSD(DateUtils.getStringToday() + ":socket连接" + SocketConfig.ip + " " + SocketConfig.jsonPort);
            controller.getJsonSocketClient().open(SocketConfig.ip, SocketConfig.jsonPort);
        } else {
            Log.i("oywf", "开启udp服务");
            udpLoginService.startUdpService();
        }
    }

    /**
     * Setting this to false makes autoConnection do nothing and makes connnectionAirBox fall back
     * to UDP listening.
     */
    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

}
