/*
 * Screen shown while this device's display is being cast to the group. It fills BaseActivity's
 * layout, view lookup and listener hooks for a single stop button, and init does nothing.
 */
package cn.com.melvonex.ebook.module.groupinstruction;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.socket.control.Controller;

/**
 * 小组投屏中：告诉学生屏幕正在投给组员，学生结束时停止投屏
 */
public class GroupDemonstrationActivity extends BaseActivity {

    private Button stop_btn;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.group_demonstration_activity);
    }

    @Override
    protected void findViewById() {
        stop_btn = (Button) findViewById(R.id.stop_btn);
    }

    @Override
    protected void setListener() {
        stop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the screen recorder first, then sends Controller.groupStopScreenService as
                // a local in-process broadcast, and only after that closes the screen.
                ScreenRecorder.getInstance().stopScreenService();
                LocalBroadcastManager.getInstance(GroupDemonstrationActivity.this).sendBroadcast(new Intent(Controller.groupStopScreenService));
                finish();
            }
        });
    }

    @Override
    protected void init() {
    }
}
