/*
 * Controller is a process-wide hub that turns JSON messages pushed from the PC side over a socket
 * into actions inside the app. Each incoming string reaches the JsonSocketClient callback, which
 * reads its integer "key" and passes every nonzero key to switchEventByKey. Most branches there
 * parse the JSON into a bean and send a local broadcast whose action is one of the constants
 * below; some also start or stop the lock screen, the screen recorder, an activity or the H264
 * pad-share client. For question-publishing keys it first looks for a stored record by user id and
 * token, and only if none exists does it fetch the questions over HTTP, store them and broadcast a
 * jump. Those requests are tagged with this controller so later stop, cancel and complete keys can
 * abort them. The static account refreshed in getInstance and the ENV.padCurrentState value are
 * state shared with the rest of the app.
 */
package cn.com.melvonex.ebook.socket.control;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.AirClassBean;
import cn.com.melvonex.ebook.bean.BankQuestionEventBean;
import cn.com.melvonex.ebook.bean.BankQuestionListBean;
import cn.com.melvonex.ebook.bean.CardQuestionListBean;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.bean.FileListBean;
import cn.com.melvonex.ebook.bean.GroupDiscussionBean;
import cn.com.melvonex.ebook.bean.GroupInstructionEndBean;
import cn.com.melvonex.ebook.bean.GroupInstructionStartBean;
import cn.com.melvonex.ebook.bean.LoginPCBackBean;
import cn.com.melvonex.ebook.bean.PadShareBean;
import cn.com.melvonex.ebook.bean.PcShareScreenEventBean;
import cn.com.melvonex.ebook.bean.RaceQuestionBean;
import cn.com.melvonex.ebook.bean.ScreenShotQuestionListBean;
import cn.com.melvonex.ebook.bean.ScreenShotTime;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.SharedPreferencesUtil;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.db.service.IResourceSummaryService;
import cn.com.melvonex.ebook.db.service.impl.ResourceSummaryService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.groupinstruction.GroupDiscussion;
import cn.com.melvonex.ebook.module.groupinstruction.ScreenRecorder;
import cn.com.melvonex.ebook.module.lockscreen.Lockscreen;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.module.randompick.RandomPickActivity;
import cn.com.melvonex.ebook.socket.callback.ISocketResponseString;
import cn.com.melvonex.ebook.socket.callback.ISocketStateLister;
import cn.com.melvonex.ebook.socket.client.H264SocketClient;
import cn.com.melvonex.ebook.socket.client.JsonSocketClient;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds the broadcast action strings that receivers elsewhere register for, the two socket clients
 * with their state listeners, and the key dispatch; receivers must filter on exactly these string
 * values, which do not always match the field names' case.
 */
public class Controller {
    //pc端分享屏幕开始
    public static final String pcShareScreenStart = "cn.com.melvonex.ebook.pcsharescreenstart";
    //pc端分享屏幕停止
    public static final String pcShareScreenStop = "cn.com.melvonex.ebook.pcsharescreenstop";
    //socket开始连接
    public static final String socketConnectStart = "cn.com.melvonex.ebook.socketconnectionstart";
    //socket连接成功
    public static final String socketConnectSuccess = "cn.com.melvonex.ebook.socketconnectionsuccess";
    //socket连接失败
    public static final String socketConnectFailed = "cn.com.melvonex.ebook.socketconnectfailed";
    //socket连接等待中
    public static final String socketConnectWait = "cn.com.melvonex.ebook.socketconnectwait";
    //socket断开连接
    public static final String socketDisconncation = "cn.com.melvonex.ebook.socketdisconncation";
    //下线中断连接
    public static final String offLine = "cn.com.melvonex.ebook.offline";
    //网络中断
    public static final String netError = "cn.com.melvonex.ebook.neterror";
    //随机点名中
    public static final String randomPickResult = "cn.com.melvonex.ebook.randompickresult";
    //随机点名关闭
    public static final String randomPickClose = "cn.com.melvonex.ebook.randompickclose";
    //pad分享屏幕停止
    public static final String padShareScreenStop = "cn.com.melvonex.ebook.padsharescreenstop";
    //pad关闭连接pad
    public static final String padSharesocketClose = "cn.com.melvonex.ebook.padclose";
    //pad重连成功
    public static final String padSharesocketConnectSuccess = "cn.com.melvonex.ebook.padsharesocketconnectsuccess";
    //pad重连ip错误
    public static final String padSharesocketDisconncation = "cn.com.melvonex.ebook.padSharesocketdisconncation";
    //pc登录成功
    public static final String pcInClass = "cn.com.melvonex.ebook.pcinclass";
    //pc断开连接成功
    public static final String pcLeaveClass = "cn.com.melvonex.ebook.pcleaveclass";
    //保存涂画数据
    public static final String saveDrawBoardData = "cn.com.melvonex.ebook.savedrawboarddata";
    //抢答题开始
    public static final String raceQuestionStart = "cn.com.melvonex.ebook.racequestionstart";
    //抢题成功
    public static final String raceQuestionSuccess = "cn.com.melvonex.ebook.racequestionsuccess";
    //下课没有抢题成功
    public static final String raceQuestionClose = "cn.com.melvonex.ebook.racequestionclose";
    //作答停止
    public static final String stopAnswerQuestion = "cn.com.melvonex.ebook.stopanswerquestion";
    //作答取消
    public static final String cancelAnswerQuestion = "cn.com.melvonex.ebook.cancelanswerquestion";
    //pd出题普通结束
    public static final String padStatusSynClose = "cn.com.melvonex.ebook.padstatussynclose";
    //切换到抢答题等待页面
    public static final String raceQuestionReady = "cn.com.melvonex.ebook.racequestionready";
    //老师投屏界面更新人数
    public static final String updateCountType = "cn.com.melvonex.ebook.updatecounttype";
    //刷新班级资源
    public static final String freshClassResource = "cn.com.melvonex.ebook.freshClassResource";
    //关闭音频播放
    public static final String audioMediaClose = "cn.com.melvonex.ebook.audiomediaclose";
    //跳转到截屏出拼图题
    public static final String screenShotQuestionJump = "cn.com.melvonex.ebook.screenshotquesionjump";
    //跳转卡牌题
    public static final String cardQuestionJump = "cn.com.melvonex.ebook.cardquestionjump";
    // 班级资源发送成功
    public static final String sendFileList = "cn.com.melvonex.ebook.sendfilelist";
    // 资源撤回成功
    public static final String recallFileList = "cn.com.melvonex.ebook.recallfilelist";
    //滑题库发布单个资源-跳转清屏
    public static final String bankQuestionJump = "cn.com.melvonex.ebook.bankquestionjump";
    //班级资源发送成功之后跳转
    public static final String classResFileStop = "cn.com.melvonex.ebook.classresfilereviecestop";
    //作答完成
    public static final String completeanswer = "cn.com.melvonex.ebook.completeanswer";
    //作答是否提交成功
    public static final String isAnswerSubmitSuccess = "cn.com.melvonex.ebook.isanswersubmitsuccess";
    //pc socket连接失败
    public static final String pcSocketConnectFailed = "cn.com.melvonex.ebook.pcSocketConnectFailed";
    //空中课堂开始
    public static final String airClassStart = "cn.com.melvonex.ebook.airClassStart";
    //空中课堂结束
    public static final String airClassStop = "cn.com.melvonex.ebook.airClassStop";

    /**
     * 学生被老师踢下线
     */
    public static final String studentOffLine = "cn.com.melvonex.ebook.studentoffline";
    /**
     * 话题讨论开始
     */
    public static final String groupDiscussionStart = "cn.com.melvonex.ebook.groupdiscussionstart";
    /*群组讨论*/
    //老师开启团队教学服务，被学生服务捕捉到
    public static final String groupServiceOpen = "cn.com.melvonex.ebook.groupServiceOpen";
    //开始群组研讨
    public static final String groupInstructionStart = "cn.com.melvonex.ebook.groupinstructionstart";
    //老师取消或开始考核题，展示
    public static final String groupInstructionSelect = "cn.com.melvonex.ebook.groupinstructionselect";
    //云环境结束考核题
    public static final String groupInstructionEnd = "cn.com.melvonex.ebook.groupinstructionend";
    //开始分组讨论
    public static final String groupDiscussionTheme = "cn.com.melvonex.ebook.groupdiscussiontheme";
    //倒计时 合作学习倒计时
    public static final String groupCountDown = "cn.com.melvonex.ebook.groupcountdown";
    //停止倒计时
    public static final String groupStopCountDown = "cn.com.melvonex.ebook.groupstopcountdown";
    //主题发起与取消
    public static final String groupCloseTheme = "cn.com.melvonex.ebook.groupclosetheme";
    //主题获取与取消
    public static final String groupGetTheme = "cn.com.melvonex.ebook.groupgettheme";
    //分组讨论中停止投屏
    public static final String groupStopScreenService = "cn.com.melvonex.ebook.groupStopScreenService";
    //停止分组讨论
    public static final String groupdiscussionClose = "cn.com.melvonex.ebook.groupDiscussionClose";

    /**
     * Lazily created single instance; the Context passed on the first getInstance call is kept for
     * the life of the process, and later contexts are ignored.
     */
    private static Controller instance = null;
    // socket连接相关
    public JsonSocketClient jsonSocketClient = JsonSocketClient.getJsonSocketClientInstence(new ISocketResponseString() {

        // Runs for every string the JSON socket delivers and is the only entry into
        // switchEventByKey from the socket.
        @Override
        public void responseString(String result) {
            // Every raw message is logged and also appended to a file via FileUtils with today's
            // date as prefix, so the file grows with each message received.
            Log.i("oywf", "收到pc端数据-->" + result);
            FileUtils.writeFileToSD(DateUtils.getStringToday() + "收到pc端数据-->" + result);
            // A message that is not JSON or has no integer "key" throws here and is only printed;
            // because the dispatch call sits inside the same try, any exception thrown while
            // handling a key is also swallowed, and the socket keeps running.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int key = jsonObject.getInt("key");
                // Key 0 is skipped; any other key goes to the dispatcher, which ignores keys it
                // has no branch for.
                if (key != 0)
                    switchEventByKey(key, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }, new ISocketStateLister() {

        // These listener methods read localBroadcastManager when they fire, not when the listener
        // object is built; that field is assigned in the constructor, after field initializers
        // like this one have run.
        @Override
        public void socketStart() {
            Log.i("oywf", "socket开始连接");
            localBroadcastManager.sendBroadcast(new Intent(socketConnectStart));
        }

        // No broadcast is sent on close; receivers learn about a lost connection only through the
        // disconnection, failure or network-error actions.
        @Override
        public void socketClosed() {
        }

        @Override
        public void socketConnectSuccess() {
            Log.i("oywf", "socket连接成功");
            localBroadcastManager.sendBroadcast(new Intent(socketConnectSuccess));
        }

        @Override
        public void socketConnectFailed() {
            Log.i("oywf", "socket连接失败");
            localBroadcastManager.sendBroadcast(new Intent(socketConnectFailed));
        }

        @Override
        public void socketConnectWait() {
            Log.i("oywf", "socket连接等待中");
            localBroadcastManager.sendBroadcast(new Intent(socketConnectWait));
        }

        @Override
        public void socketDisconncation() {
            Log.i("oywf", "socket断开连接");
            localBroadcastManager.sendBroadcast(new Intent(socketDisconncation));
        }

        @Override
        public void netError() {
            Log.i("oywf", "网络断开");
            localBroadcastManager.sendBroadcast(new Intent(netError));
        }
    });
    /**
     * Listener for the pad screen-share client; connection failure and disconnection both map to
     * the same padSharesocketDisconncation action, so receivers cannot tell them apart, while
     * start, wait and network-error send nothing.
     */
    public H264SocketClient padsharescreenClient = H264SocketClient.getH264SocketClientInstance(new ISocketStateLister() {
        @Override
        public void socketStart() {

        }

        @Override
        public void socketClosed() {
            localBroadcastManager.sendBroadcast(new Intent(padSharesocketClose));
        }

        @Override
        public void socketConnectSuccess() {
            localBroadcastManager.sendBroadcast(new Intent(padSharesocketConnectSuccess));
        }

        @Override
        public void socketConnectFailed() {
            localBroadcastManager.sendBroadcast(new Intent(padSharesocketDisconncation));
        }

        @Override
        public void socketConnectWait() {

        }

        @Override
        public void socketDisconncation() {
            localBroadcastManager.sendBroadcast(new Intent(padSharesocketDisconncation));
        }

        @Override
        public void netError() {

        }
    });
    /**
     * Static and overwritten on every getInstance call; its user id keys both the token lookup and
     * the rows inserted after a download, so dispatch uses whichever account was logged in at the
     * most recent getInstance call.
     */
    private static Account account;
    /**
     * Broadcasts sent through this manager reach only receivers registered in this app process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private Context context;

    /**
     * Local store of downloaded questions; a row found by user id and token is what stops a second
     * download for the same publish event.
     */
    private IResourceSummaryService resourceSummaryService;

    /**
     * Field initializers, including both socket clients and their listeners, run before this body,
     * so the broadcast manager and resource service only exist once the constructor has finished.
     */
    public Controller(Context context) {
        super();
        this.context = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        resourceSummaryService = ResourceSummaryService.getService(context);
    }


    /**
     * Synchronized so concurrent first calls cannot create two controllers; the account is
     * reloaded even when the instance already exists.
     */
    public static synchronized Controller getInstance(Context context) {
        account = AccountUtils.getInstance().getLoginAccount();
        if (instance == null) {
            instance = new Controller(context);
        }
        return instance;
    }

    /**
     * 根据key分发事件
     *
     * @param key
     */
    public void switchEventByKey(int key, String json) {
        // Each branch below handles one key; most parse the JSON with GsonUtils and broadcast only
        // when parsing gives a non-null bean, so a malformed payload is silently dropped.
        if (key == 41001) {
            // The play URL travels as the "playUrl" extra; the device's own screen recording is
            // stopped even if parsing failed.
            PcShareScreenEventBean pcShareScreenEventBean = GsonUtils.jsonToBean(json, PcShareScreenEventBean.class);
            if (pcShareScreenEventBean != null) {
                Intent intent = new Intent(pcShareScreenStart);
                intent.putExtra("playUrl", pcShareScreenEventBean.getPlayUrl());
                localBroadcastManager.sendBroadcast(intent);
            }
            ScreenRecorder.getInstance().stopScreenService();
        } else if (key == 41002) {
            Intent intent = new Intent(pcShareScreenStop);
            localBroadcastManager.sendBroadcast(intent);
        } else if (key == 42001) {
            // The drawing-save broadcast is sent before anything else so an open drawing page can
            // store its data before the question page changes.
            localBroadcastManager.sendBroadcast(new Intent(saveDrawBoardData));
            BankQuestionEventBean bankQuestionEventBean = GsonUtils.jsonToBean(json, BankQuestionEventBean.class);
            if (bankQuestionEventBean != null) {
                //先去数据库根据打入的token查询是否有相同对应token的出题，没有则回去网上获取
                TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                if (tResourceSummary == null) {
                    //关闭正常的答题
                    localBroadcastManager.sendBroadcast(new Intent(padStatusSynClose));
                    getScreenShotQuetionFromNet(bankQuestionEventBean);
                }
            }
        } else if (key == 45001) {
            // The state value is written to the shared ENV field before the lock screen starts, so
            // other code reading it sees the locked state.
            ENV.padCurrentState = 45001;
            Lockscreen.getInstance().startLockscreenService();
            //音频播放快捷停止
            localBroadcastManager.sendBroadcast(new Intent(audioMediaClose));
            localBroadcastManager.sendBroadcast(new Intent(saveDrawBoardData));
            // LocalBroadcastManager queues delivery to the main thread, so this 150 ms pause on
            // the calling thread gives receivers of the broadcasts above a window to run before
            // the recorder is stopped.
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ScreenRecorder.getInstance().stopScreenService();
        } else if (key == 45002) {
            // Starting an activity from a context that may not be an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, which the second setFlags call sets.
            Lockscreen.getInstance().stopLockscreenService();
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (key == 43001) {
            //获取到pd投屏ip，pc停止投屏
            ScreenRecorder.getInstance().stopScreenService();
            // The ip and port for the H264 client come from the message; its connection results
            // come back through the pad-share listener above as broadcasts.
            PadShareBean padShareBean = GsonUtils.jsonToBean(json, PadShareBean.class);
            if (padShareBean != null) {
                padsharescreenClient.open(padShareBean.getIp(), padShareBean.getPort());
            }
        } else if (key == 43002) {
            // After the share client is closed and open answer pages are told to close, the shared
            // pad state is set back to 40000.
            if (padsharescreenClient != null) {
                padsharescreenClient.close();
            }
            localBroadcastManager.sendBroadcast(new Intent(padStatusSynClose));
            ENV.padCurrentState = 40000;
        } else if (key == 43003) {
            // Closes the share client and answer pages like 43002 but leaves ENV.padCurrentState
            // unchanged.
            if (padsharescreenClient != null) {
                padsharescreenClient.close();
            }
            //pc下课，关闭pd正在作答页面，涂画数据保存
            localBroadcastManager.sendBroadcast(new Intent(padStatusSynClose));
        } else if (key == 44001) {
            //抢答题开始，停止分享投屏
            ScreenRecorder.getInstance().stopScreenService();
            // For this key and 44002 the parsed bean only checks that the payload is valid JSON of
            // that shape; the broadcast carries no extras.
            EventBaseBean eventBaseBean = GsonUtils.jsonToBean(json, EventBaseBean.class);
            if (eventBaseBean != null) {
                Intent intent = new Intent(raceQuestionReady);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 44002) {
            EventBaseBean eventBaseBean = GsonUtils.jsonToBean(json, EventBaseBean.class);
            if (eventBaseBean != null) {
                Intent intent = new Intent(raceQuestionStart);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 44004) {
            // putExtra accepts the bean directly, so RaceQuestionBean must be Serializable or
            // Parcelable for this call to compile.
            RaceQuestionBean raceQuestionBean = GsonUtils.jsonToBean(json, RaceQuestionBean.class);
            if (raceQuestionBean != null) {
                Intent intent = new Intent(raceQuestionSuccess);
                intent.putExtra("raceQuestionBean", raceQuestionBean);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 42009) {
            // Passes the ScreenShotTime bean under the "screenShotTime" extra to the screen that
            // shows the count.
            ScreenShotTime screenShotTime = GsonUtils.jsonToBean(json, ScreenShotTime.class);
            if (screenShotTime != null) {
                Intent intent = new Intent(updateCountType);
                intent.putExtra("screenShotTime", screenShotTime);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 42007) {
            // cancelTag(this) aborts every pending question download tagged with this controller,
            // so a response still in flight cannot later open a question page after answering has
            // stopped; 42008 and 42010 do the same before their own broadcasts.
            OkGo.getInstance().cancelTag(this);
            Intent intent = new Intent(stopAnswerQuestion);
            localBroadcastManager.sendBroadcast(intent);
        } else if (key == 42005) {
            // Same save, lookup and close sequence as 42001, but the missing questions are fetched
            // as a bank question list.
            localBroadcastManager.sendBroadcast(new Intent(saveDrawBoardData));
            BankQuestionEventBean bankQuestionEventBean = GsonUtils.jsonToBean(json, BankQuestionEventBean.class);
            if (bankQuestionEventBean != null) {
                //先去数据库根据打入的token查询是否有相同对应token的出题，没有则回去网上获取
                TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                if (tResourceSummary == null) {
                    localBroadcastManager.sendBroadcast(new Intent(padStatusSynClose));
                    getBankQuestionFromNet(bankQuestionEventBean);
                }
            }
        } else if (key == 42003) {
            // Same sequence again, fetching the questions as a card question list.
            localBroadcastManager.sendBroadcast(new Intent(saveDrawBoardData));
            BankQuestionEventBean bankQuestionEventBean = GsonUtils.jsonToBean(json, BankQuestionEventBean.class);
            if (bankQuestionEventBean != null) {
                //先去数据库根据打入的token查询是否有相同对应token的出题，没有则回去网上获取
                TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                if (tResourceSummary == null) {
                    localBroadcastManager.sendBroadcast(new Intent(padStatusSynClose));
                    getCardQuestionsFromNet(bankQuestionEventBean);
                }
            }
        } else if (key == 44005) {
            //抢答题 下课
            EventBaseBean eventBaseBean = GsonUtils.jsonToBean(json, EventBaseBean.class);
            // Broadcasts the race close action only when the payload parses as an EventBaseBean.
            if (eventBaseBean != null) {
                Intent intent = new Intent(raceQuestionClose);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 40003) {
            //学生下线（老师端踢人）
            EventBaseBean eventBaseBean = GsonUtils.jsonToBean(json, EventBaseBean.class);
            // Open answer pages are told to close before the offline action is sent, so their
            // close handling is queued ahead of the logout handling.
            if (eventBaseBean != null) {
                localBroadcastManager.sendBroadcast(new Intent(padStatusSynClose));
                Intent intent = new Intent(studentOffLine);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 42008) {
            OkGo.getInstance().cancelTag(this);
            Intent intent = new Intent(cancelAnswerQuestion);
            localBroadcastManager.sendBroadcast(intent);
        } else if (key == 42010) {
            OkGo.getInstance().cancelTag(this);
            Intent intent = new Intent(completeanswer);
            localBroadcastManager.sendBroadcast(intent);
        }
        /*群组讨论界面*/
        else if (key == 46001) {
            // Passes the GroupInstructionStartBean under the "groupInstructionStartBean" extra.
            GroupInstructionStartBean groupInstructionStartBean = GsonUtils.jsonToBean(json, GroupInstructionStartBean.class);
            if (groupInstructionStartBean != null) {
                Intent intent = new Intent(groupInstructionStart);
                intent.putExtra("groupInstructionStartBean", groupInstructionStartBean);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 46003) {
            // Passes the GroupInstructionEndBean under the "groupInstructionEndBean" extra.
            GroupInstructionEndBean groupInstructionEndBean = GsonUtils.jsonToBean(json, GroupInstructionEndBean.class);
            if (groupInstructionEndBean != null) {
                Intent intent = new Intent(groupInstructionEnd);
                intent.putExtra("groupInstructionEndBean", groupInstructionEndBean);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 46004) {
            //终端点开始分组研讨，返回result不需要解析，force关闭当前页面进入主题页面
            localBroadcastManager.sendBroadcast(new Intent(groupDiscussionStart));
        } else if (key == 46005) {
            // Keys 46005, 46006 and 46009 each parse a GroupDiscussionBean and send it as the
            // "groupDiscussionBean" extra, differing only in the action used.
            GroupDiscussionBean groupDiscussionBean = GsonUtils.jsonToBean(json, GroupDiscussionBean.class);
            if (groupDiscussionBean != null) {
                Intent intent = new Intent(groupDiscussionTheme);
                intent.putExtra("groupDiscussionBean", groupDiscussionBean);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 46006) {
            GroupDiscussionBean groupDiscussionBean = GsonUtils.jsonToBean(json, GroupDiscussionBean.class);
            if (groupDiscussionBean != null) {
                Intent intent = new Intent(groupCountDown);
                intent.putExtra("groupDiscussionBean", groupDiscussionBean);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 46007) {//老师下课了
            // The theme-close broadcast goes out first, then the discussion service and screen
            // recorder are stopped.
            localBroadcastManager.sendBroadcast(new Intent(groupCloseTheme));
            //pad切换到后台清楚投屏
            GroupDiscussion.getInstance().stopDiscussionService();
            ScreenRecorder.getInstance().stopScreenService();
            // This handler runs on the socket thread, so the Toast is posted through OkGo's
            // delivery handler to be shown on the main thread.
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "老师退出分组教学", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (key == 46009) {
            GroupDiscussionBean groupDiscussionBean = GsonUtils.jsonToBean(json, GroupDiscussionBean.class);
            if (groupDiscussionBean != null) {
                Intent intent = new Intent(groupGetTheme);
                intent.putExtra("groupDiscussionBean", groupDiscussionBean);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 46010) {
            // Sends only the stop-countdown action; the message body is not parsed.
            localBroadcastManager.sendBroadcast(new Intent(groupStopCountDown));
        } else if (key == 46015) {
            // Receivers are told to stop screen sharing, the local recorder is stopped, and a
            // Toast is posted to the main thread.
            localBroadcastManager.sendBroadcast(new Intent(groupStopScreenService));
            ScreenRecorder.getInstance().stopScreenService();
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "演示已结束，同组小伙伴正在投屏中", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (key == 40009) {
            // The login result bean goes out under the "loginPCBackBean" extra, followed by a
            // drawing-save broadcast.
            LoginPCBackBean loginPCBackBean = GsonUtils.jsonToBean(json, LoginPCBackBean.class);
            if (loginPCBackBean != null) {
                Intent intent = new Intent(pcInClass);
                intent.putExtra("loginPCBackBean", loginPCBackBean);
                localBroadcastManager.sendBroadcast(intent);
                localBroadcastManager.sendBroadcast(new Intent(saveDrawBoardData));
            }
        } else if (key == 40008) {
            // Open answer pages are closed before the leave-class action is sent.
            localBroadcastManager.sendBroadcast(new Intent(padStatusSynClose));
            localBroadcastManager.sendBroadcast(new Intent(pcLeaveClass));
        } else if (key == 47005) {
            // Passes the AirClassBean under the "airClassBean" extra; 47006 sends only the stop
            // action.
            AirClassBean airClassBean = GsonUtils.jsonToBean(json, AirClassBean.class);
            if (airClassBean != null) {
                Intent intent = new Intent(airClassStart);
                intent.putExtra("airClassBean", airClassBean);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 47006) {
            localBroadcastManager.sendBroadcast(new Intent(airClassStop));
        } else if (key == 44006) {
            // The result reuses RaceQuestionBean; it both opens RandomPickActivity in a new task
            // with status 44006 and is broadcast, so a screen already showing the pick can update.
            RaceQuestionBean randomPickSuccess = GsonUtils.jsonToBean(json, RaceQuestionBean.class);
            if (randomPickSuccess != null) {
                final Intent racejump = new Intent(context, RandomPickActivity.class);
                racejump.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                racejump.putExtra("status", 44006);
                racejump.putExtra("randomPickSuccess", randomPickSuccess);
                context.startActivity(racejump);
                Intent intentBroadcast = new Intent(randomPickResult);
                intentBroadcast.putExtra("randomPickSuccess", randomPickSuccess);
                localBroadcastManager.sendBroadcast(intentBroadcast);
            }
        } else if (key == 44007) {
            // Broadcasts the pick close action only when the payload parses.
            EventBaseBean eventBaseBean = GsonUtils.jsonToBean(json, EventBaseBean.class);
            if (eventBaseBean != null) {
                Intent intent = new Intent(randomPickClose);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 48001) {
            // For 48001 and 48002 the parsed FileListBean travels under an extra named like the
            // action field, "sendFileList" or "recallFileList".
            FileListBean fileListBean = GsonUtils.jsonToBean(json, FileListBean.class);
            if (fileListBean != null) {
                Intent intent = new Intent(sendFileList);
                intent.putExtra("sendFileList",fileListBean);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (key == 48002) {
            FileListBean fileListBean = GsonUtils.jsonToBean(json, FileListBean.class);
            if (fileListBean != null) {
                Intent intent = new Intent(recallFileList);
                intent.putExtra("recallFileList",fileListBean);
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Stops the lock screen only when the "ISLOCK" preference is true.
     */
    private void unluckScreen() {
        boolean lockState = SharedPreferencesUtil.get("ISLOCK");
        if (lockState) {
            Lockscreen.getInstance().stopLockscreenService();
        }
    }

    /**
     * Sends a GET with isAppLogon and the test id from the event, tagged with this controller so
     * the stop, cancel and complete keys can abort it.
     */
    private void getScreenShotQuetionFromNet(final BankQuestionEventBean bankQuestionEventBean) {
        OkGo.<ScreenShotQuestionListBean>get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", bankQuestionEventBean.getTest_id())
                .tag(this)
                .execute(new JsonCallback<ScreenShotQuestionListBean>(ScreenShotQuestionListBean.class) {
                    @Override
                    public void onSuccess(ScreenShotQuestionListBean screenShotQuestionBean, Call call, Response response) {
                        // Stores and broadcasts only when the response has at least one question;
                        // an empty or missing list ends here with no page change, after the
                        // current answer page has already been closed.
                        if (screenShotQuestionBean != null && screenShotQuestionBean.getQuestionList() != null && screenShotQuestionBean.getQuestionList().size() > 0) {
                            Log.v("oywf", "getScreenShotQuetionFromNet---" + screenShotQuestionBean.toString());
                            // Saving under the event token before broadcasting means a repeat of
                            // the same event is found by queryFromDBbyToken and skipped.
                            saveScreenShotResourceToDB(screenShotQuestionBean, bankQuestionEventBean.getToken());
                            Intent intent = new Intent(screenShotQuestionJump);
                            intent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                            intent.putExtra("screenShotQuestionListBean", screenShotQuestionBean);
                            localBroadcastManager.sendBroadcast(intent);
                        }
                    }
                });
    }

    /**
     * Uses the same endpoint and parameters as the screenshot fetch, only parsing the response as
     * a BankQuestionListBean.
     */
    private void getBankQuestionFromNet(final BankQuestionEventBean bankQuestionEventBean) {
        OkGo.<BankQuestionListBean>get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", bankQuestionEventBean.getTest_id())
                .tag(this)
                .execute(new JsonCallback<BankQuestionListBean>(BankQuestionListBean.class) {
                    @Override
                    public void onSuccess(BankQuestionListBean bankQuestionListBean, Call call, Response response) {
                        // Unlike the screenshot fetch there is no empty-list check: a null bean
                        // skips the save, but the jump is still broadcast with the event bean.
                        saveBankQuestionToTRescource(bankQuestionListBean, bankQuestionEventBean.getToken());
                        Intent intent = new Intent(bankQuestionJump);
                        intent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                });
    }

    /**
     * Same endpoint again, parsed as a CardQuestionListBean; like the bank fetch, it broadcasts
     * whether or not anything was saved.
     */
    private void getCardQuestionsFromNet(final BankQuestionEventBean bankQuestionEventBean) {
        OkGo.<CardQuestionListBean>get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", bankQuestionEventBean.getTest_id())
                .tag(this)
                .execute(new JsonCallback<CardQuestionListBean>(CardQuestionListBean.class) {
                    @Override
                    public void onSuccess(CardQuestionListBean bankQuestionListBean, Call call, Response response) {
                        saveCardQuestionToTRescource(bankQuestionListBean, bankQuestionEventBean.getToken());
                        Intent intent = new Intent(cardQuestionJump);
                        intent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                });
    }

    /**
     * Builds one row for the current account and the event token, copying summary fields from the
     * response and storing the whole response as JSON in the content column.
     */
    private void saveScreenShotResourceToDB(ScreenShotQuestionListBean bankQuestionListBean, String token) {
        if (bankQuestionListBean != null) {
            TResourceSummary resourceSummary = new TResourceSummary();
            resourceSummary.setUser_id(account.getUserId());
            resourceSummary.setToken(token);

            resourceSummary.setSubject_type(bankQuestionListBean.getSubject_type());
            resourceSummary.setSubject_name(bankQuestionListBean.getSubject_name());
            resourceSummary.setQues_name(bankQuestionListBean.getTest_name());
            // The rate column is always stored as an empty string for downloaded questions.
            resourceSummary.setQues_rate("");
            resourceSummary.setQuestion_type(bankQuestionListBean.getQuestion_type());
            resourceSummary.setCreate_time(bankQuestionListBean.getCreate_time());
            resourceSummary.setQues_id(bankQuestionListBean.getTest_id());
            resourceSummary.setQues_cotent(GsonUtils.toJson(bankQuestionListBean));

            resourceSummaryService.insertRescource(resourceSummary);
        }
    }

    /**
     * Same row layout as the screenshot save, filled from a bank question list.
     */
    private void saveBankQuestionToTRescource(BankQuestionListBean bankQuestionListBean, String token) {
        if (bankQuestionListBean != null) {
            TResourceSummary resourceSummary = new TResourceSummary();
            resourceSummary.setUser_id(account.getUserId());
            resourceSummary.setToken(token);

            resourceSummary.setQues_id(bankQuestionListBean.getTest_id());
            resourceSummary.setQuestion_type(bankQuestionListBean.getQuestion_type());
            resourceSummary.setQues_name(bankQuestionListBean.getTest_name());
            resourceSummary.setQues_rate("");
            resourceSummary.setSubject_name(bankQuestionListBean.getSubject_name());
            resourceSummary.setCreate_time(bankQuestionListBean.getCreate_time());
            resourceSummary.setSubject_type(bankQuestionListBean.getSubject_type());
            resourceSummary.setQues_cotent(GsonUtils.toJson(bankQuestionListBean));
            resourceSummaryService.insertRescource(resourceSummary);
        }
    }

    /**
     * Same row layout again, filled from a card question list.
     */
    private void saveCardQuestionToTRescource(CardQuestionListBean cardQuestionListBean, String token) {
        if (cardQuestionListBean != null) {
            TResourceSummary resourceSummary = new TResourceSummary();
            resourceSummary.setUser_id(account.getUserId());
            resourceSummary.setToken(token);

            resourceSummary.setQues_id(cardQuestionListBean.getTest_id());
            resourceSummary.setQuestion_type(cardQuestionListBean.getQuestion_type());
            resourceSummary.setQues_name(cardQuestionListBean.getTest_name());
            resourceSummary.setQues_rate("");
            resourceSummary.setSubject_name(cardQuestionListBean.getSubject_name());
            resourceSummary.setCreate_time(cardQuestionListBean.getCreate_time());
            resourceSummary.setSubject_type(cardQuestionListBean.getSubject_type());
            resourceSummary.setQues_cotent(GsonUtils.toJson(cardQuestionListBean));
            resourceSummaryService.insertRescource(resourceSummary);
        }
    }

    /**
     * Returns the client created when this controller's fields were initialised, for code that
     * needs to send to the PC side.
     */
    public JsonSocketClient getJsonSocketClient() {
        return jsonSocketClient;
    }

    /**
     * Returns the H264 client that key 43001 connects and keys 43002 and 43003 close.
     */
    public H264SocketClient getPadsharescreenClient() {
        return padsharescreenClient;
    }
}
