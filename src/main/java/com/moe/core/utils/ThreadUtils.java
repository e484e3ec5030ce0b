/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads and creates new ones when
 * all are busy, and offers a sleep that never throws.
 */
package com.moe.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 在后台线程执行.
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 休眠, 被中断时保留中断标记并返回.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the flag lets callers further up the stack still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
