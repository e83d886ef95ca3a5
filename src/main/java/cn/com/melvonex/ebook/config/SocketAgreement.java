/*
 * Lists the integer message keys of the socket protocol, one constant per message type. The
 * existing comments group them into heartbeat, login and logout, screen broadcast, projection,
 * question answering, answer sync, group teaching, file lists and remote class control. Related
 * keys mostly share their leading digits, such as 42001 to 42010 for the question messages and
 * 46001 to 46015 for the group messages. Declaration order carries no meaning; only the number
 * identifies a message.
 */
package cn.com.melvonex.ebook.config;

/**
 * Every field is static final with a constant initializer, so the compiler copies each value into
 * any class that uses it. After a number changes here, every user must be recompiled or it keeps
 * the old value. The constants can serve as switch case labels, and two labels with the same value
 * in one switch do not compile, so a new key needs a number that is not yet taken. Keys written in
 * hexadecimal are ordinary int values and equal the same number written in decimal. All fields are
 * public and static, so no instance is needed.
 */
public class SocketAgreement {
    //无意义心跳包
    public static final int MEANINGLESS_KEY = 404;
    //40000无认证心跳key(有认证但没有登录直接发无意义心跳)
    public static final int SATELESS_KEY = 40000;
    //10001正常心跳key
    public static final int HEART_BEAT_KEY = 10001;
    //40001端连接时候的登录请求
    public static final int LOGIN_BOX_KEY = 40001;
    //登录反馈key
    public static final int LOGIN_BOX_RESPOND_KEY = 40002;
    //下线key
    public static final int OUT_LINE_KEY = 40003;
    //电脑端下线
    public static final int PC_LEAVE_LINE = 40008;

    //广播->屏幕广播
    public static final int SCREEN_BROADCAST_KEY = 41001;
    //广播->停止屏幕广播
    public static final int STOP_SCREEN_BROADCAST_KEY = 41002;

    //投屏->学生申请演示
    public static final int STUDENT_DEMONSTRATION_KEY = 43001;
    //投屏->教师停止演示
    public static final int STOP_STUDENT_DEMONSTRATION_KEY = 43002;
    //投屏->教师拒绝演示
    public static final int REFUSE_STUDENT_DEMONSTRATION_KEY = 43003;
    //投屏->学生停止演示
    public static final int STUDENT_STOP_DEMONSTRATION_KEY = 43004;

    //屏幕广播->远程锁屏
    public static final int LOCK_SCREEN_KEY = 0xafc9;
    //屏幕广播->远程解锁
    public static final int RELEASE_SCREEN_KEY = 0xafca;

    //题库答题->老师题库触屏选择
    public static final int BANK_QUESTIONS_KEY = 42005;
    //题库答题->结束题库答题
    public static final int BANK_QUESTIONS_COMPLETE_KEY = 42006;
    //题库答题->座位卡题库提交
    public static final int CARD_QUESTIONS_KEY = 42003;
    //题库答题->座位卡题库讲评
    public static final int CARD_QUESTIONS_COMPLETE_KEY = 42004;
    //【闪】题库答题->照片题
    public static final int SCREENSHOT_QUESTION_KEY = 42001;
    //【闪】题库答题->照片题讲评
    public static final int SCREENSHOT_QUESTIONS_COMPLETE_KEY = 42002;

    //题目系列->停止作答
    public static final int STOP_ANSWER_KEY = 42007;
    //【闪】题目系列->取消作答
    public static final int CANCEL_ANSWER_KEY = 42008;
    //【闪】题目系列->倒计时
    public static final int COUNT_DOWN_KEY = 42009;
    //【闪】题目系列->检查作答情况
    public static final int ALL_ANSWER_KEY = 42010;

    //答题信息同步->进入
    public static final int READY_RACE_ANSWER_KEY = 44001;
    //答题信息同步->开始
    public static final int BEGIN_RACE_ANSWER_KEY = 44002;
    //答题信息同步->获取学生信息
    public static final int RACE_ANSWER_KEY = 44003;
    //答题信息同步->退出
    public static final int EXIT_RACE_ANSWER_KEY = 44005;
    //答题信息同步->成功获取信息
    public static final int SUCCESS_USER_INFORMATION_KEY = 44004;

    //--------------------------zk消息---------------------------
    //电脑端入课
    public static final int PC_INCLASS = 40009;
    //【请】->停止屏幕小服务
    public static final int GROUP_STOP_SCREEN_SERVICE = 46015;
    //【请】->开始选材
    public static final int GROUP_INSTRUCTION_START = 46001;
    //【请】->选材结束
    public static final int GROUP_INSTRUCTION_SELECT = 46002;
    //【请】->终止选材
    public static final int GROUP_INSTRUCTION_END = 46003;
    //【请】->开始教学
    public static final int GROUP_START_TEACHING = 46004;
    //【请】->小组讨论
    public static final int GROUP_DISCUSSION_THEME = 46005;
    //【请】->小组倒计时
    public static final int GROUP_COUNT_DOWN = 46006;
    //【请】->关闭当前题目
    public static final int GROUP_CLOSE_THEME = 46007;
    //【请】->下发题目
    public static final int GROUP_SEND_THEME = 46008;
    //【请】->获取提交题目
    public static final int GROUP_GET_THEME = 46009;
    //【请】->停止小组倒计时
    public static final int GROUP_STOP_COUNT_DOWN = 46010;
    //【请】->开启屏幕小服务
    public static final int GROUP_SCREEN_SERVICE_OPEN = 46011;
    //【请】->发送pc返回的课程数据（老师端与学生端建立关联）
    public static final int GROUP_SCREEN_PC_BACK = 46012;
    //【请】->关闭屏幕小服务
    public static final int GROUP_SCREEN_SERVICE_CLOSE = 46013;
    //【请】->发送pc返回信息(电脑端退出返回)（老师端与学生端消除关联）
    public static final int GROUP_CLOSE_PC_BACK = 46014;

    //发问处理->获取发问题目
    public static final int RANDOM_PICK_RESULT = 44006;
    //发问处理->答题结束或关闭页面
    public static final int RANDOM_PICK_QUIT = 44007;

    //客户端下发的文件列表
    public static final int SEND_FILE_LIST = 48001;
    //请求服务端回覆下发的文件列表
    public static final int RECALL_FILE_LIST = 48002;

    //远程开启课堂
    public static final int AIRE_CLASS_START = 0XB79D;
    //远程关闭课堂
    public static final int AIRE_CLASS_STOP = 0XB79E;


}
