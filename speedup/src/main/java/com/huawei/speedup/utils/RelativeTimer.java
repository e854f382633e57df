package com.huawei.speedup.utils;

import java.util.Timer;

/**
 * Runs each task once after its delay, on its own daemon thread.
 */
public class RelativeTimer
{
    /**
     * One shared daemon thread runs all tasks in turn and does not keep the JVM alive.
     */
    private final Timer timer = new Timer(true);

    public void schedule(OntTimerTask task, long delayMillis)
    {
        timer.schedule(task, delayMillis);
    }

    public void cancel()
    {
        // After cancel this timer takes no more tasks; schedule then throws IllegalStateException.
        timer.cancel();
    }
}
