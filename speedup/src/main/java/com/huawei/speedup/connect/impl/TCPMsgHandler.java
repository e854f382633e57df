/*
 * Runs a loop that takes each received message from MessageQueue, looks up the ReqMessageHandler
 * service registered for its TCP key, and passes the message to it. cancel clears the flag and
 * interrupts the thread, so a blocked take returns and the loop ends.
 */
package com.huawei.speedup.connect.impl;

import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.connect.ReqMessageHandler;
import com.huawei.speedup.log.Log;

/**
 * 
 * process the message from server, and send to corresponding model
 *
 */
public class TCPMsgHandler extends Thread {
    private static final String TAG = TCPMsgHandler.class.getSimpleName();
    
    private volatile boolean flag = true;
    
    public TCPMsgHandler() {
        flag = true;
    }
    
    public void run() {
        
        // Fetched once, so after MessageQueue.release this thread keeps reading the old, cleared
        // queue until it is cancelled.
        MessageQueue mque = MessageQueue.getInstance();
        while (flag) {
            try {
                ConnectMessage msg = mque.getReceivedMessage();
                String tcpKey = msg.getTCPKeyFromMsg();
                Log.d(TAG, "TCPMsgHandler a msg,key:" + tcpKey);
                ReqMessageHandler service = BunActivator.getService(
                        ReqMessageHandler.class, tcpKey);
                // Skips dispatch when no service matches the key or when the thread was cancelled
                // while it waited.
                if (null != service && null != msg && flag) {
                    service.reqMessage(msg);
                }
            } catch (InterruptedException e1) {
                Log.i(TAG, "TCPMsgHandler Interrupted.");
            } catch (Exception e) {
                Log.e(TAG, "TCPMsgHandler process error");
                Log.d(TAG, "Throwable trace : ", e);
            }
        }
    }
    
    public synchronized void cancel() {
        flag = false;
        try {
            interrupt();
        } catch (SecurityException e) {
            Log.i(TAG, "cancel() fail");
            Log.d(TAG, "Throwable trace : ", e);
        }
    }
}
