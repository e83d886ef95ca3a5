/*
 * Lazily created single instance that starts and stops ScreenRecorderService through the
 * application context. startScreenService forwards the screen-capture permission result,
 * resultCode and the data intent, as extras. stopScreenService acts only while
 * ENV.isScreenServiceOpen is set, which the service does once the stream is announced. It then
 * stops the service and sends a 46013 packet over the controller's socket.
 */
package cn.com.melvonex.ebook.module.groupinstruction;

import android.content.Intent;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.control.Controller;

public class ScreenRecorder {

    private static ScreenRecorder mScreenRecorder;

    public static ScreenRecorder getInstance() {
        if (mScreenRecorder == null) {
            mScreenRecorder = new ScreenRecorder();
        }
        return mScreenRecorder;
    }

    private ScreenRecorder() {

    }

    public void startScreenService(int resultCode, Intent data) {
        Intent startDisucssion = new Intent(AppApplication.appApplication, ScreenRecorderService.class);
        startDisucssion.putExtra("resultCode", resultCode);
        startDisucssion.putExtra("data", data);
        AppApplication.appApplication.startService(startDisucssion);
    }

    public void stopScreenService() {
        // The flag is cleared before anything else, so repeated calls stop the service and send
        // the close packet only once per opened stream.
        if (ENV.isScreenServiceOpen) {
            ENV.isScreenServiceOpen = false;
            Intent stopDiscussionIntent = new Intent(AppApplication.appApplication, ScreenRecorderService.class);

            AppApplication.appApplication.stopService(stopDiscussionIntent);

            sendClosePacket();
        }
    }

    private void sendClosePacket() {
        Packet packet = new Packet();
        EventBaseBean eventBaseBean = new EventBaseBean();
        eventBaseBean.setKey(46013);
        packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
        Controller.getInstance(AppApplication.appApplication).getJsonSocketClient().send(packet);
    }

}
