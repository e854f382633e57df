package com.huawei.speedup.httpconnect.impl;

import com.huawei.speedup.httpconnect.HttpConnector;
import com.huawei.speedup.log.Log;

import org.osgi.framework.BundleContext;

/**
 HttpConnector Impl, starts the sender and handler threads on init.
 
 */
public class HttpManager implements HttpConnector
{
    
    // The logging tag of this class
    private static final String TAG = HttpManager.class.getSimpleName();
    private HttpMsgSender mSender;
    private HttpMsgHandler mMsgHandler;

    /**
     * Last id handed out. Ids returned run from 1 to Integer.MAX_VALUE.
     */
    private int messageId = 0;
    
    /**
     * Singleton Instance
     */
    private static HttpManager mInstance = new HttpManager();

    /**
     * Constructor
     */
    private HttpManager()
    {
        messageId = 0;
    }

    public synchronized int getMessageId()
    {
        // Resets at Integer.MAX_VALUE, before messageId++ would overflow to a negative value, so
        // the next id is 1.
        if (( Integer.MAX_VALUE <= messageId ) || ( 0 > messageId ) )
        {
            messageId = 0;
        } 
        messageId++;
        return messageId;
    }
    
    /**
     * Valid range is 1 to Integer.MAX_VALUE - 1.
     */
    public boolean isValidMessageId(int msgId)
    {
        return ( Integer.MAX_VALUE > msgId ) && ( 0 < msgId );
    }
    
    /**
     * Get the instance of HttpManager
     * 
     * @return HttpManager
     */
    public static HttpManager getInstance()
    {
        return mInstance;
    }


    /**
     * Init the HttpManager, start sender and handler threads.
     * 
     * @param context the bundle context
     * @return true if the threads were started
     */
    public synchronized boolean init(BundleContext context)
    {        
        // release() first, so a repeated init never leaves a second pair of threads. It also
        // discards the HttpMessageQueue instance, so the threads started below get a fresh queue
        // when they run.
        Log.i(TAG, "CMManager init... ");
        boolean res = false;
        
        //Make sure to release resources first
        release();
        
        try
        {
            // Start message sender thread
            this.mSender =new HttpMsgSender();
            this.mSender.start();
            // Launch message handler Thread
            this.mMsgHandler = new HttpMsgHandler();
            this.mMsgHandler.start();
            res = true;
            Log.i(TAG, "HttpManager init Successed ");
        }
        catch (Exception e)
        {
            Log.e(TAG, "HttpManager init  failed ");
            Log.d(TAG, "Throwable trace : ", e);
            release();
        }
        
        return res;
    }


    
    /**
     * Send the message,add the message to sending queue
     * 
     * @param message HttpConnectMessage
     */
    public void sendMessage(HttpConnectMessage message)
    {
        // The queue silently drops a message equal to one still waiting.
        HttpMessageQueue.getInstance().addSendMessage(message);
    }
    


    /**
     * release the resource of the HttpManager, and clear the queues
     */
    public synchronized void release()
    {
        // The queue is cleared and dropped before the threads are cancelled. The threads then
        // leave their loops because their flags are false.
        Log.i(TAG, "Http service  released... ");
        HttpMessageQueue.getInstance().release();
        // GC Sender resources
        if (null != mSender)
        {
            mSender.cancel();
            mSender = null;
        }
        // Recycle message handler
        if (null != mMsgHandler)
        {
            mMsgHandler.cancel();
            mMsgHandler = null;
        }


    }

    /**
     * Stop service and reset the message id
     */    
    public synchronized void stop()
    {
        // Resets the counter, so the next id is 1.
        release();
        this.messageId = 0;
    }

}
