/*
 * A background thread that drains the reverse receive queue. It hands each message to the reply
 * handler registered under the message's "<type>_<id>" key, such as a waiting BunSetMsgConfig.
 */
package com.huawei.speedup.cmconnect.impl;

import com.huawei.speedup.cmconnect.CMRetMessageOppoHandler;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.log.Log;

public class CMMsgOppoHandler extends Thread {
    /**
     * tag值
     */
    private static final String TAG = CMMsgOppoHandler.class.getSimpleName();

    private volatile boolean flag = true;

    public CMMsgOppoHandler() {
        this.flag = true;
    }

    @Override
    public void run() {
        CMMessageQueue queue = CMMessageQueue.getInstance();
        CMConnectMessage cmMsg;

        while (flag) {
            try {
                cmMsg = queue.getReceivedMessageOppo();
                // The flag is checked again after the blocking take, so a message taken after
                // cancel is not dispatched.
                if (null != cmMsg && flag) {
                    String key = cmMsg.getMsgtype() + "_" + cmMsg.getMsgID();
                    Log.d(TAG, "msg key :" + key);

                    CMRetMessageOppoHandler func =
                            BunActivator
                                    .getService(CMRetMessageOppoHandler.class, key);
                    if (func != null) {
                        Log.d(TAG, "msg handler :" + func);
                        func.returnMessage(cmMsg);
                    } else {
                        // With no handler under the key, the message is only logged and then
                        // dropped.
                        Log.d(TAG, "msg handler is null");
                    }
                }
            } catch (InterruptedException e) {
                Log.i(TAG, "CMMsgOppoHandler Interrupted ");
                flag = false;
            } catch (Exception e) {
                Log.e(TAG, "CMMsgOppoHandler process error. ");
                Log.d(TAG, "Throwable trace : ", e);
            }
        }
    }

    public synchronized void cancel() {
        // Clearing the flag alone would leave the thread blocked in take; the interrupt wakes it
        // so the loop can end.
        flag = false;
        try {
            interrupt();
        } catch (SecurityException e) {
            Log.i(TAG, "cancel() fail");
            Log.d(TAG, "Throwable trace : ", e);
        }
    }
}
