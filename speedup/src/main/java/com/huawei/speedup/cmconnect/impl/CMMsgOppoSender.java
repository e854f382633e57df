/*
 * A background thread that drains the reverse send queue. Each take arms that message's timeout in
 * CMMessageQueue. The message then goes to the request handler registered under its "<type>_<id>"
 * key. When none is registered, an anonymous AbsCmDispatchHander with an empty registration step
 * gets the message instead.
 */
package com.huawei.speedup.cmconnect.impl;

import com.huawei.speedup.cmconnect.CMReqMessageOppoHandler;
import com.huawei.speedup.cmnotifystrategy.cmhanderdispatcher.AbsCmDispatchHander;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.log.Log;

public class CMMsgOppoSender extends Thread {
    /**
     * tag值
     */
    private static final String TAG = CMMsgOppoSender.class.getSimpleName();

    private volatile boolean flag = true;

    public CMMsgOppoSender() {
        this.flag = true;
    }

    @Override
    public void run() {
        CMMessageQueue queue = CMMessageQueue.getInstance();
        CMConnectMessage cmMsg;

        while (flag) {
            try {
                cmMsg = queue.getSendMessageOppo();
                // The flag check after the blocking take stops a message taken during shutdown
                // from being handed on. Its timeout was still armed by the take.
                if (null != cmMsg && flag) {
                    String key = cmMsg.getMsgtype() + "_" + cmMsg.getMsgID();
                    Log.e(TAG, "Key:" + key);

                    CMReqMessageOppoHandler func =
                            BunActivator
                                    .getService(CMReqMessageOppoHandler.class, key);
                    if (func != null) {
                        Log.d(TAG, "MSG HANDLER CMReqMessageOppoHandler:" + func);
                        func.requestMessage(cmMsg);
                    } else {
                        Log.d(TAG, "MSG HANDLER CMReqMessageOppoHandler: NULL");

                        // A new fallback dispatcher is built for each unmatched message; it
                        // registers no name-handler pairs of its own.
                        AbsCmDispatchHander testHander = new AbsCmDispatchHander() {
                            @Override
                            public void regNameHandlerPairs() {

                            }
                        };

                        testHander.requestMessage(cmMsg);
                    }
                }

            } catch (InterruptedException e) {
                Log.i(TAG, "CMMsgOppoSender Interrupted.");
                flag = false;
            } catch (Exception e) {
                Log.e(TAG, "CMMsgOppoSender process error");
                Log.d(TAG, "CMMsgOppoSender trace : ", e);
            }
        }
    }

    public synchronized void cancel() {
        // Interrupting wakes the thread from its blocking take, and clearing the flag first makes
        // the loop exit instead of waiting again.
        flag = false;
        try {
            interrupt();
        } catch (Exception e) {
            Log.e(TAG, "cancel() fail");
            Log.d(TAG, "Throwable trace : ", e);
        }
    }
}
