/*
 * Runs submitted widget updates on one shared worker thread, so they execute one at a time in the
 * order FifoQueue hands them out, never concurrently.
 */
package com.prisario.music.widget;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.lb.library.image.queue.FifoQueue;

public class WidgetTaskExecutor {

    private static final BlockingQueue<Runnable> sPoolWorkQueue = new FifoQueue<>();

    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, sPoolWorkQueue);

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

}
