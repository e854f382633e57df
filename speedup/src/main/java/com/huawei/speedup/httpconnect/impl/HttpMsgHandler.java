/*
 * Dispatches replies taken from the shared HttpMessageQueue's received queue to the
 * HttpRetMessageHandler service registered under a key built from the reply's type and id. It runs
 * as its own thread, blocking on the queue until a reply arrives or cancel clears the flag and
 * interrupts the wait.
 */
package com.huawei.speedup.httpconnect.impl;

import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.httpconnect.HttpRetMessageHandler;
import com.huawei.speedup.log.Log;

/**
 message handler
 
 */
public class HttpMsgHandler extends Thread
{
    // The logging tag of this class
    private static final String TAG = HttpMsgHandler.class.getSimpleName();
    private volatile boolean flag = true;


    /**
     * constructor
     */
    public HttpMsgHandler()
    {
        this.flag = true;

    }

    public void run()
    {
        // The queue instance is fetched once when the thread starts and kept for the thread's
        // whole life.
        HttpMessageQueue queue = HttpMessageQueue.getInstance();

        while (flag)
        {
            try
            {
                HttpConnectMessage message = queue.getReceivedMessage();
                Log.d(TAG, "flag = " + flag);

                // The flag is checked again so a reply taken just as cancel runs is not
                // dispatched.
                if (  null != message && flag )
                {
                    // For example, type "Login" and id 5 give the key "Login_5"; a null type gives
                    // "null_5".
                    String key = message.getMsgtype() + '_' + message.getMsgID();
                    Log.d(TAG , "key = " + key);
                    
                    HttpRetMessageHandler handler = BunActivator.getService(HttpRetMessageHandler.class, key);
                    if (handler != null)
                    {
                        Log.d(TAG , "find hanlder : " + handler );
                        handler.returnMessage(message);
                    }
                    else
                    {
                        Log.d(TAG , "can not find handler");
                    }
                }
            }
            catch (InterruptedException e)
            {
                 
                // An interrupt from cancel lands here; the loop then sees the cleared flag and
                // ends.
                Log.i(TAG,"HttpRetMessageHandler Interrupted ");
            }
            catch (Exception e)
            {
                Log.e(TAG,"HttpRetMessageHandler process error. ");
                Log.d(TAG, "Throwable trace : ", e);
            }
        }
    }

    /**
     * Stop the handler thread 
     */
    public synchronized void cancel()
    {

        // The flag is cleared before the interrupt, so the woken loop exits instead of waiting
        // again.
        this.flag = false;
        try{
            this.interrupt();
        }
        catch(SecurityException e)
        {
            Log.i(TAG,"cancel() fail");
            Log.d(TAG, "Throwable trace : ", e);
        }
    }
}
