/*
 * Holds one shared ThreadPoolExecutor, created lazily on the first getInstance call, and passes
 * tasks to it. Callers fetch the instance and then call execute to run a task or remove to drop
 * one that has not started. The pool size comes from the processor count. Idle threads above the
 * core size stop after one minute. Queued tasks wait in an unbounded LinkedBlockingQueue.
 */
package cn.com.melvonex.ebook.common.ThreadPoolManager;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description: 封装获取线程池的管理类
 */

public class ThreadPoolManager {
    private static ThreadPoolManager mInstance;
    //线程池对象
    private ThreadPoolExecutor executor;
    //线程池存活时间
    private long keepAliveTime = 1;
    //线程池存活时间单位
    private TimeUnit unit = TimeUnit.MINUTES;
    //线程池核心线程数
    private int corePoolSize;
    //线程池最大线程数
    private int maximumPoolSize;

    /**
     * 获得线程池管理类实例对象
     */
    public static ThreadPoolManager getInstance() {
        if (mInstance == null)
            mInstance = new ThreadPoolManager();
        return mInstance;
    }

    /**
     * 私有构造函数
     */
    private ThreadPoolManager() {
        corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        maximumPoolSize = corePoolSize * 2;
        executor = new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize, keepAliveTime, unit,
                new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 把任务添加到线程池中执行
     */
    public void execute(Runnable runnable) {
        // A null task is silently ignored rather than passed on, where ThreadPoolExecutor would
        // throw.
        if (runnable != null) {
            // execute会主动开启线程来处理这个工作的
            executor.execute(runnable);
        }
    }

    /**
     * 将任务从线程池中删除
     */
    public void remove(Runnable runnable) {
        if (runnable != null) {
            // ThreadPoolExecutor.remove only drops a task still waiting in the queue, so a task
            // that is already running keeps going.
            executor.remove(runnable);
        }
    }
}
