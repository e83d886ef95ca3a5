/*
 * Sets up process-wide services when the app starts: crash reporting, preferences, the greenDAO
 * database, the storage folders held in ENV, the OkGo HTTP client and usage statistics. onCreate
 * runs these steps in a fixed order and publishes the instance through the static appApplication
 * field, so other code can reach the DAO session and database. A lifecycle callback keeps
 * mActivityLinkedList in step with live activities, and finishAllActivity and outLine walk that
 * list to close screens.
 */
package cn.com.melvonex.ebook;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.SharedPreferencesUtil;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.DaoMaster;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.greendaoupdatehelper.EBookSQLiteOpenHelper;
import cn.com.melvonex.ebook.db.greendaoupdatehelper.MigrationHelper;
import cn.com.melvonex.ebook.module.main.MainActivity;

import com.baidu.mobstat.StatService;
import com.lzy.okgo.OkGo;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.LinkedList;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 功能描述：主应用数据类
 */
public class AppApplication extends Application {
    /**
     * The four database fields are filled together in setupDatabase; daoSession comes from
     * daoMaster, and both work on the writable database of helper.
     */
    public DaoMaster daoMaster;
    public DaoSession daoSession;
    public SQLiteDatabase db;
    public EBookSQLiteOpenHelper helper;
    /**
     * Activities that have been created and not yet destroyed, in creation order.
     * ActivityLifecycleCallbacksImpl adds and removes entries, and finishAllActivity and outLine
     * read the list.
     */
    public static LinkedList<Activity> mActivityLinkedList;
    /**
     * Set at the start of onCreate, so it stays null until the Application object has been
     * created.
     */
    public static AppApplication appApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any other setup, so code reached from the later steps can already use
        // the static instance.
        appApplication = this;
        /**
         * 添加bugly日志收集
         */
        CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID", ENV.isBuglyDebug);
        SharedPreferencesUtil.init(this);
        // getWritableDatabase inside setupDatabase makes the SQLite open helper run any pending
        // create or upgrade now, on the main thread, before any activity queries the database.
        setupDatabase();
        initDir();
        initOKHttpUtils();
        // The list must exist before the callbacks are registered, because onActivityCreated only
        // adds an activity when the list is not null.
        mActivityLinkedList = new LinkedList<>();
        mActivityLifecycleCallbacksImpl = new ActivityLifecycleCallbacksImpl();
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl);
        /**
         * 设置百度统计
         */
        StatService.start(this);
        StatService.setDebugOn(ENV.isBaiDuCount);
        // When file logging is on, the previous log file is deleted on every start.
        if(ENV.isNeedFileLog){
            FileUtils.deleteLogFile();
        }
    }

    /**
     * MigrationHelper.DEBUG is set before the helper opens the database, so the flag already
     * applies to any migration that the open triggers.
     */
    private void setupDatabase() {
        //数据库迁移的调试开关
        MigrationHelper.DEBUG = ENV.isDBMoveDebug;
        helper = new EBookSQLiteOpenHelper(this, "ebook.db", null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        db = helper.getWritableDatabase();
        daoSession = daoMaster.newSession();
    }

    /**
     * Returns the session built in setupDatabase; it is null if called before onCreate has reached
     * that step.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * 初始化文件目录
     */
    private void initDir() {
        // Each path is the external storage root, then ENV.sdName, then a subfolder name. With
        // sdName "a" and subfolder "b" the result is root/a/b. The paths are assigned even when
        // storage is not mounted, so none of these ENV fields is left null after this runs.
        ENV.screenShortFile = new File(Environment.getExternalStorageDirectory(),ENV.sdName+ File.separator+ ENV.screenShortImg);
        ENV.screenShortSubjectiveFile = new File(Environment.getExternalStorageDirectory(),ENV.sdName+ File.separator+ ENV.screenShortSubjective);
        ENV.classResourceFiles = new File(Environment.getExternalStorageDirectory(),ENV.sdName+ File.separator+ ENV.classResourceFilesDir);
        ENV.imageCacheFile = new File(Environment.getExternalStorageDirectory(),ENV.sdName+ File.separator+ ENV.imageCache);
        ENV.cardQuestionFiles = new File(Environment.getExternalStorageDirectory(),ENV.sdName+ File.separator+ ENV.cardQuestionsFile);
        ENV.headCache = new File(Environment.getExternalStorageDirectory(),ENV.sdName+ File.separator+ ENV.headCacheDir);
        ENV.documentCache = new File(Environment.getExternalStorageDirectory(),ENV.sdName+ File.separator+ ENV.documentCacheDir);
        ENV.compressFile = new File(Environment.getExternalStorageDirectory(),ENV.sdName+ File.separator+ ENV.compressFileDir);
        ENV.audioVideoFile = new File(Environment.getExternalStorageDirectory(),ENV.sdName+ File.separator+ ENV.audioVideoFileDir);
        // Folders are created only when external storage is mounted; otherwise the File objects
        // may point at folders that do not exist yet.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // mkdirs also creates the sdName parent folder if it is missing. A path that already
            // exists as a plain file fails this check, and mkdirs then returns false and leaves it
            // unchanged.
            if (!(ENV.screenShortFile.exists() && ENV.screenShortFile.isDirectory())) {
                ENV.screenShortFile.mkdirs();
            }
            if (!(ENV.screenShortSubjectiveFile.exists() && ENV.screenShortSubjectiveFile.isDirectory())) {
                ENV.screenShortSubjectiveFile.mkdirs();
            }
            if (!(ENV.classResourceFiles.exists() && ENV.classResourceFiles.isDirectory())) {
                ENV.classResourceFiles.mkdirs();
            }
            if (!(ENV.imageCacheFile.exists() && ENV.imageCacheFile.isDirectory())) {
                ENV.imageCacheFile.mkdirs();
            }
            if (!(ENV.cardQuestionFiles.exists() && ENV.cardQuestionFiles.isDirectory())) {
                ENV.cardQuestionFiles.mkdirs();
            }
            if (!(ENV.headCache.exists() && ENV.headCache.isDirectory())) {
                ENV.headCache.mkdirs();
            }
            if (!(ENV.documentCache.exists() && ENV.documentCache.isDirectory())) {
                ENV.documentCache.mkdirs();
            }
            if (!(ENV.compressFile.exists() && ENV.compressFile.isDirectory())) {
                ENV.compressFile.mkdirs();
            }
            if (!(ENV.audioVideoFile.exists() && ENV.audioVideoFile.isDirectory())) {
                ENV.audioVideoFile.mkdirs();
            }
        }
    }

    /**
     * 初始化lib=okhttputils
     */
    private void initOKHttpUtils() {
        // OkGo has to be initialised with the Application before getInstance is configured below.
        OkGo.init(this);
        try {
            if(ENV.isOKGoDebug){
                OkGo.getInstance().debug("OkGo", Level.INFO, true);
            }
            // If this asset cannot be opened, the exception jumps past the timeout setup below,
            // and OkGo keeps its default timeouts and retry count.
            getAssets().open("mycerts.cer").close();
            // Connect, read and write timeouts are each 60000 ms, that is 60 s. A retry count of 0
            // means a timed-out request fails without a second attempt.
            OkGo.getInstance()
                    .setConnectTimeout(60000L)               //全局的连接超时时间
                    .setReadTimeOut(60000L)          //全局的读取超时时间
                    .setWriteTimeOut(60000L)         //全局的写入超时时间
                    .setRetryCount(0);     //设置超时重连次数
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *finish所有的页面
     */
    public void finishAllActivity(){
        // finish does not remove entries at once. onActivityDestroyed removes each one later, so
        // this loop does not change the list while it iterates.
        if(mActivityLinkedList!=null){
            for (Activity activity : mActivityLinkedList){
                if(activity!=null){
                    activity.finish();
                }
            }
        }
    }

    /**
     * finish除过主页面的所有页面
     */
    public void outLine(){
        if(mActivityLinkedList!=null){
            for (Activity activity : mActivityLinkedList){
                // MainActivity instances stay open; every other tracked activity is finished.
                if(!(activity instanceof MainActivity)){
                    activity.finish();
                }
            }
        }
    }

    /**
     * Accepts a TLS hostname only when it equals one fixed host name, and logs whether it matched.
     */
    private class SafeHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            boolean isMatch = hostname.equals("school.example");
            Log.v("SafeHostnameVerifier", "isMatch : " + isMatch);
            return isMatch;
        }
    }

    /**
     * 注册activity生命周期 用来关闭app用
     */
    private  class ActivityLifecycleCallbacksImpl implements ActivityLifecycleCallbacks {

        /**
         * Records each activity instance as soon as it is created, so the list covers screens
         * opened from anywhere in the app.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mActivityLinkedList!= null && activity!=null){
                mActivityLinkedList.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removes the destroyed instance, so the list holds only live activities and finished
            // ones are no longer referenced from this static list.
            if (mActivityLinkedList!= null &&activity!=null && mActivityLinkedList.contains(activity)){
                mActivityLinkedList.remove(activity);
            }
        }
    }

    /**
     * 初始化内存泄漏检测
     */
    private void initLeakCanary() {
        // LeakCanary runs its heap analysis in a separate process, and install is skipped when
        // this code runs in that process.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
        }
    }

    /**
     * Holds the callback object that onCreate creates and registers with the Application.
     */
    private ActivityLifecycleCallbacksImpl mActivityLifecycleCallbacksImpl;

}
