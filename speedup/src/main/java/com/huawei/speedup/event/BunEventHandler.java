package com.huawei.speedup.event;

import com.huawei.speedup.log.Log;

/**
 * Gateway event handling of the bundle; no event handler is registered yet.
 */
public class BunEventHandler
{
    private static final String TAG = BunEventHandler.class.getSimpleName();

    private static BunEventHandler instance = new BunEventHandler();

    private BunEventHandler()
    {
    }

    public static BunEventHandler getInstance()
    {
        return instance;
    }

    /**
     * Only logs. No handler is registered, so there is nothing to release.
     */
    public void uninit()
    {
        Log.i(TAG, "BunEventHandler uninit");
    }
}
