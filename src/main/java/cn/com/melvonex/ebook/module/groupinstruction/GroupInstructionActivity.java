/*
 * Shows a horizontal row of numbered groups, lets the student pick one, sends the choice over the
 * shared JSON socket and then waits for a broadcast that closes the screen. init builds one item
 * per group from the groupNums extra. The item click handler keeps at most one item selected and
 * mirrors the choice in mCurrentGroup and in the submit button's state, and the submit click sends
 * the 1-based group number. A local broadcast receiver handles the server's reply and
 * connection-loss events. Until isAnswered is true, the key, pause and leave-hint overrides keep
 * this screen in front.
 */
package cn.com.melvonex.ebook.module.groupinstruction;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.GroupInstructionEndBean;
import cn.com.melvonex.ebook.bean.GroupInstructionItemBean;
import cn.com.melvonex.ebook.bean.GroupInstructionSelectBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemChildClickListener;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.socket.Packet;

import java.util.ArrayList;

public class GroupInstructionActivity extends BaseActivity {

    private TextView submit;
    private RecyclerView group_instruction_recyclerview;
    private GroupInstructionAdapter groupInstructionAdapter;
    /**
     * Group count read from the launching intent; -1 means the extra was absent.
     */
    private int groupNums;
    /**
     * Zero-based position of the selected item, or -1 when none is selected; submit adds 1 before
     * sending.
     */
    private int mCurrentGroup = -1;
    private ArrayList<GroupInstructionItemBean> groups;
    private BroadcastReceiver racequestion_receiver;
    private Dialog nonetDialog;
    private Dialog resultDialog;
    /**
     * Becomes true once the screen may be left; until then back is ignored and onPause and
     * onUserLeaveHint bring the activity back.
     */
    private boolean isAnswered = false;

    //dialog
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    private LinearLayout dialog_fail_layout;
    private Button dialog_submit, dialog_cancel;
    private Handler handler = new Handler();
    /**
     * Posted 1500 ms after a success result, so the success dialog stays visible before the
     * activity closes.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (resultDialog != null && resultDialog.isShowing()) resultDialog.dismiss();
            ENV.padCurrentState = 40000;
            finish();
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.group_instruction_activity);
    }

    @Override
    protected void findViewById() {
        submit = (TextView) findViewById(R.id.submit);
        // Submit starts disabled and dimmed until a group is chosen.
        setAlphaFull(false);
        group_instruction_recyclerview = (RecyclerView) findViewById(R.id.group_instruction_recyclerview);
    }

    /**
     * Toggles submit between enabled at full opacity and disabled at alpha 77 of 255. The text
     * color's 0x4D alpha is also 77, so text and background dim together.
     */
    private void setAlphaFull(boolean isFull) {
        if (isFull) {
            submit.getBackground().setAlpha(255);
            submit.setTextColor(Color.parseColor("#ffffff"));
        } else {
            submit.getBackground().setAlpha(77);
            submit.setTextColor(Color.parseColor("#4Dffffff"));
        }
        submit.setEnabled(isFull);
    }

    @Override
    protected void setListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection only a toast is shown. A packet is sent only when the socket
                // does not need reconnecting and the network is up; otherwise the no-network
                // dialog offers a way back.
                if (mCurrentGroup == -1) {
                    Toast.makeText(GroupInstructionActivity.this, "请先选择组", Toast.LENGTH_SHORT).show();
                } else if (!controller.getJsonSocketClient().isNeedConn() && NetUtils.isNetworkAvailable(mContext)) {
                    Packet packet = new Packet();
                    GroupInstructionSelectBean groupInstructionSelectBean = new GroupInstructionSelectBean();
                    groupInstructionSelectBean.setKey(46002);
                    // Positions are zero-based while group labels start at 1, so picking the third
                    // item (position 2) sends group 3.
                    groupInstructionSelectBean.setGroupNum(mCurrentGroup + 1);
                    packet.stringPacketWithHeader(GsonUtils.toJson(groupInstructionSelectBean));
                    controller.getJsonSocketClient().send(packet);
                } else {
                    showDialog();
                }
            }
        });
    }

    @Override
    protected void init() {
        // The receiver is registered before the group count is checked, so onDestroy can
        // unregister it even when init closes early.
        initReceiver();
        groupNums = getIntent().getIntExtra("groupNums", -1);
        // finish() only schedules the close, so init keeps running. With -1 the loop below adds no
        // items and an empty list is bound until the activity goes.
        if (groupNums == -1) {
            isAnswered = true;
            ENV.padCurrentState = 40000;
            Toast.makeText(this, "获取分组信息失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        groups = new ArrayList<>();
        // Builds labels from "1" to groupNums; for example, 4 groups give items "1", "2", "3" and
        // "4" at positions 0 to 3.
        for (int i = 1; i < groupNums + 1; i++) {
            GroupInstructionItemBean groupInstructionItemBean = new GroupInstructionItemBean();
            groupInstructionItemBean.setGroupNum("" + i);
            groups.add(groupInstructionItemBean);
        }
        groupInstructionAdapter = new GroupInstructionAdapter(R.layout.group_instruction_item, groups);
        group_instruction_recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        group_instruction_recyclerview.setAdapter(groupInstructionAdapter);
        group_instruction_recyclerview.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the selected item clears the selection, and tapping another item selects
                // it and clears all the others, so at most one item is ever selected.
                if (groups.get(position).isSelect()) {
                    groups.get(position).setSelect(false);
                    mCurrentGroup = -1;
                    setAlphaFull(false);
                } else {
                    setAlphaFull(true);
                    groups.get(position).setSelect(true);
                    mCurrentGroup = position;
                    for (int index = 0; index < groups.size(); index++) {
                        if (index != position) {
                            groups.get(index).setSelect(false);
                        }
                    }
                }
                // Full refresh, so the adapter rebinds each item's background from its select
                // flag.
                groupInstructionAdapter.notifyDataSetChanged();
            }
        });

        // Set once the list is built; each close path below and onDestroy put it back to 40000.
        ENV.padCurrentState = 46001;
        initDialog();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Registered with the base class's local broadcast manager and unregistered in onDestroy.
        filter.addAction("cn.com.melvonex.ebook.groupinstructionend");
        filter.addAction("cn.com.melvonex.ebook.offline");
        filter.addAction("cn.com.melvonex.ebook.socketconnectfailed");
        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        filter.addAction("cn.com.melvonex.ebook.socketdisconncation");
        racequestion_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.groupinstructionend")) {
                    GroupInstructionEndBean groupInstructionEndBean = (GroupInstructionEndBean) intent.getSerializableExtra("groupInstructionEndBean");
                    // Only types 1, 2 and 3 are handled, and any other type leaves the screen
                    // open. Type 1 shows the success dialog and closes later through the runnable;
                    // types 2 and 3 close at once.
                    switch (groupInstructionEndBean.getType()) {
                        case 1://成功
                            isAnswered = true;
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                            dialog_main_title.setText("提交成功");
                            dialog_fail_layout.setVisibility(View.GONE);
                            handler.postDelayed(runnable, 1500);
                            break;
                        case 2:
                            isAnswered = true;
                            Toast.makeText(GroupInstructionActivity.this, "老师已经帮你分好组", Toast.LENGTH_SHORT).show();
                            ENV.padCurrentState = 40000;
                            finish();
                            break;
                        case 3://结束
                            isAnswered = true;
                            ENV.padCurrentState = 40000;
                            finish();
                            break;
                    }
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.offline")) {
                    isAnswered = true;
                    ENV.padCurrentState = 40000;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketconnectfailed")) {
                    isAnswered = true;
                    ENV.padCurrentState = 40000;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {
                    isAnswered = true;
                    ENV.padCurrentState = 40000;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {
                    isAnswered = true;
                    ENV.padCurrentState = 40000;
                    finish();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(racequestion_receiver, filter);
    }

    /**
     * Builds the result dialog only once. It is not cancelable, so the runnable or onDestroy has
     * to dismiss it.
     */
    protected void initDialog() {
        if (resultDialog == null) {
            resultDialog = new Dialog(this, R.style.dialog);
            LayoutInflater inflater = getLayoutInflater();
            View view_custom = inflater.inflate(R.layout.screenshot_result_dialog, null);
            resultDialog.setCancelable(false);
            resultDialog.setContentView(view_custom);
            dialog_icon = (ImageView) view_custom.findViewById(R.id.dialog_icon);
            dialog_main_title = (TextView) view_custom.findViewById(R.id.dialog_main_title);
            dialog_fail_layout = (LinearLayout) view_custom.findViewById(R.id.dialog_fail_layout);
            dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key. Code 3 is KEYCODE_HOME and is always consumed; code 4
        // is KEYCODE_BACK and reaches the base class only after isAnswered is set; every other key
        // passes through.
        boolean res = true;
        switch (keyCode) {
            case 3:
                break;
            case 4:
                if (isAnswered) {
                    res = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onPause() {
        // While the screen is unanswered, its task is moved back to the front as it pauses, so
        // switching away returns to this screen.
        if (!isAnswered) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving through a user action such as home schedules an RTC alarm at the current time
        // that relaunches this activity through a PendingIntent. FLAG_UPDATE_CURRENT keeps one
        // PendingIntent, updated with the latest intent.
        if (!isAnswered) {
            Intent it = new Intent(this, GroupInstructionActivity.class);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the pad state even when the screen closes without a result.
        ENV.padCurrentState = 40000;
        mLocalBroadcastManager.unregisterReceiver(racequestion_receiver);
        // Removes a pending success runnable, so it cannot call finish after destruction.
        handler.removeCallbacks(runnable);
        // Dismisses dialogs that are still showing, so they do not outlive the activity's window.
        if (nonetDialog != null && nonetDialog.isShowing()) nonetDialog.dismiss();
        if (resultDialog != null && resultDialog.isShowing()) resultDialog.dismiss();
    }

    public void showDialog() {
        // Creates the dialog on first use and reshows it later. It is not cancelable, so its back
        // button is the only way out.
        if (nonetDialog == null) {
            nonetDialog = new Dialog(this, R.style.dialog);
            LayoutInflater inflater = getLayoutInflater();
            View view_custom = inflater.inflate(R.layout.nonet_back_dialog, null);
            nonetDialog.setCancelable(false);
            nonetDialog.setContentView(view_custom);
            Button dialog_back = (Button) view_custom.findViewById(R.id.dialog_back);
            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen answered before leaving, so onPause and onUserLeaveHint do
                    // not pull it back while MainActivity starts.
                    isAnswered = true;
                    ENV.padCurrentState = 40000;
                    nonetDialog.dismiss();
                    startActivity(new Intent(GroupInstructionActivity.this, MainActivity.class));
                    finish();
                }
            });
            nonetDialog.show();
        } else {
            if (!nonetDialog.isShowing()) {
                nonetDialog.show();
            }
        }
    }
}
