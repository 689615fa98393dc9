/*
 * Bundles four executors, of which only the task executor is reachable through taskIO; the
 * main-thread one posts each command to the main looper's Handler.
 */
package com.android.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** 全局线程池 */
class AppExecutors(private val diskIO: Executor, private val networkIO: Executor
                   , private val taskIO: Executor, private val mainThread: Executor) {

    /**
     * Defaults: one disk thread, three network threads and an unbounded cached pool for tasks.
     */
    constructor() : this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3)
            , Executors.newCachedThreadPool(), MainThreadExecutor())

    fun taskIO(): Executor {
        return taskIO
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
