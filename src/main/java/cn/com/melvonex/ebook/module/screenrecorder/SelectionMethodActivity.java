/*
 * Shows a choice between screen sharing and camera sharing, and its behaviour depends on the
 * "type" extra. In type 1, the default, a button opens the matching share activity, and refusing
 * sends event 43003 over the JSON socket. In type 2, a button only sets a result code for the
 * caller and closes. In both modes, five local broadcast actions close the screen. The receiver is
 * registered in init and unregistered in onDestroy, and init reads refuse_btn, so findViewById
 * must have bound the buttons before it runs.
 */
package cn.com.melvonex.ebook.module.screenrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.module.screenrecorder.camera.CameraShareActivity;
import cn.com.melvonex.ebook.module.screenrecorder.screen.ScreenShareActivity;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.control.Controller;

public class SelectionMethodActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Launch mode read in init: 1 starts a share activity, 2 returns a result; with any other
     * value the screen and camera buttons just finish.
     */
    private int type;
    private Button screen_btn, camera_btn, refuse_btn;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Result codes handed to setResult in type 2, so the caller can tell which source was chosen.
     */
    private final int SCREENBACKCODE = 1012;
    private final int CAMERABACKCODE = 1013;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.selection_method_activity);
    }

    @Override
    protected void findViewById() {
        screen_btn = (Button) findViewById(R.id.screen_btn);
        camera_btn = (Button) findViewById(R.id.camera_btn);
        refuse_btn = (Button) findViewById(R.id.refuse_btn);
    }

    @Override
    protected void setListener() {
        screen_btn.setOnClickListener(this);
        camera_btn.setOnClickListener(this);
        refuse_btn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // A missing extra gives 1. Only type 2 makes the refuse button visible here; in type 1 its
        // visibility is whatever the layout declares.
        type = getIntent().getIntExtra("type", 1);
        if(type == 2){
            refuse_btn.setVisibility(View.VISIBLE);
            refuse_btn.setText("取消演示");
        }
        initReceiver();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
        filter.addAction("cn.com.melvonex.ebook.groupclosetheme");
        filter.addAction("cn.com.melvonex.ebook.groupDiscussionClose");
        filter.addAction("cn.com.melvonex.ebook.padSharesocketdisconncation");
        filter.addAction("cn.com.melvonex.ebook.padclose");
        // Every listed action leads to the same finish(); the separate branches behave
        // identically.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupclosetheme")) {
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupDiscussionClose")) {
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padSharesocketdisconncation")) {
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padclose")) {
                    finish();
                }
            }
        };
        // Registered on the local broadcast manager, so only in-app local broadcasts reach it.
        mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before init registered the receiver.
        if (broadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_btn:
                if(type == 1){
                    startActivity(new Intent(this, ScreenShareActivity.class));
                }else if(type == 2){
                    // The result is set before the finish() below so the caller receives it.
                    setResult(SCREENBACKCODE);
                }
                finish();
                break;
            case R.id.camera_btn:
                if(type == 1){
                    startActivity(new Intent(this, CameraShareActivity.class));
                }else if(type == 2){
                    setResult(CAMERABACKCODE);
                }
                finish();
                break;
            case R.id.refuse_btn:
                if(type == 1){
                    // Only type 1 notifies the remote side; type 2 sets no result code, so the
                    // caller gets the default result.
                    sendRefuse();
                }
                finish();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling closes the screen, and sends the refusal in both
        // modes, including type 2.
        sendRefuse();
    }

    /**
     * Builds an event with key 43003, turns it into JSON, wraps it with a packet header and sends
     * it through the controller's JSON socket client.
     */
    private void sendRefuse() {
        EventBaseBean eventBaseBean = new EventBaseBean();
        eventBaseBean.setKey(43003);
        Packet packet = new Packet();
        packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
        Controller.getInstance(this).getJsonSocketClient().send(packet);
    }
}
