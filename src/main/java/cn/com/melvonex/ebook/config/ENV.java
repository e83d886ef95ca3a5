/*
 * Keeps app-wide settings as public static fields that any class can read and overwrite: folder
 * name strings, File handles for folders, connection fragments, debug and classroom-state flags,
 * and string keys for stored data. No field is final, so a value read in one place is whatever the
 * last writer set. The File fields have no initializer and stay null until other code assigns
 * them, so they must be set before anything reads them. The boolean flags all start false.
 */
package cn.com.melvonex.ebook.config;

import java.io.File;

/**
 * The class has no methods and no initializer blocks, so no File field is ever built from the
 * folder name strings here. Joining a name to a parent folder and assigning the result happens
 * outside this class.
 */
public class ENV {
    //sd卡根目录名称
    public static String sdName="AvaSmartClass";
    //【闪】截屏
    public static File screenShortFile;
    //【闪】主观题照片
    public static File screenShortSubjectiveFile;
    //课堂资料文件夹
    public static File classResourceFiles;
    //文档缓存文件夹
    public static File documentCache;
    //头像缓存文件夹
    public static File headCache;
    //图片缓存文件夹
    public static File imageCacheFile;
    //座位卡题目缓存文件夹
    public static File cardQuestionFiles;
    //文件压缩后缓存文件夹
    public static File compressFile;
    //音视频缓存文件夹
    public static File audioVideoFile;
    //截取屏幕图片名
    public static String screenShortImg="screenShortImg";
    //闪课者截取主观题照片名
    public static String screenShortSubjective="screenShortSubjective";
    //课堂资料名
    public static String classResourceFilesDir="classResourceFiles";
    //图片缓存名
    public static String imageCache="imageCache";
    //座位卡题目缓存目录名
    public static String cardQuestionsFile="files";
    //裁剪头像缓存目录名
    public static String headCacheDir="clipheadCache";
    //文件缓存目录名
    public static String documentCacheDir="document";
    //文件压缩缓存目录名
    public static String compressFileDir="compress";
    //音视频缓存目录名
    public static String audioVideoFileDir="audioVideo";
    //连接前缀
    public static String httpHead="http://";
    /**
     * Starts with a colon and a port number, so it reads as the piece placed after a host. Nothing
     * in this class joins it to httpHead or to an address.
     */
    public static String classPath=":80/wkt";
    //认证
    public static int padCurrentState=0x9c40;


    //Bugly标记
    public static boolean isBuglyDebug = false;
    //OKGO标记
    public static boolean isOKGoDebug = false;
    //百度统计
    public static boolean isBaiDuCount = false;
    //是否需要将Log写到文件中
    public static boolean isNeedFileLog = false;
    //Log码标记
    public static boolean isControl = false;
   //数据库同步到文件标记
    public static boolean isDBMoveDebug = false;
    //[管理员]课堂投射
    public static boolean isScreenServiceOpen = false;
    //服务端是否处于课前互动初始化状态标记，正常的平板入课流程标记  用于消息重复接收
    public static boolean isPreAirClassroom = false;
    //服务端是否处于课中状态标记，正常的平板入课流程标记
    public static boolean isInAirClassroom = false;


    /**------------------------------------sp储存数据-------------------------------------------*/
    //保存应用临时数据
    public static String projectCode="wktstudent";
    //保存服务器返回的需要的数据，zk、行政区域、服务器地址等
    public static String SP_LOGINDATA_VAULE="sp_logindata_value";
    //登录SP  首次打开状态
    public static String SP_LOGIN="sp_login";
    //sp login Account存储   记住密码
    public static String SP_LOGIN_ACCOUNT="sp_login_account";
    //sp login sp_login_school
    public static String SP_LOGIN_SCHOOL="sp_login_school";
    //sp login sp_login_ed
    public static String SP_LOGIN_ED="sp_login_ed";
    //sp 云校登录SP  首次打开状态
    public static String SP_IPLOGIN_ED="sp_iplogin_ed";








}
