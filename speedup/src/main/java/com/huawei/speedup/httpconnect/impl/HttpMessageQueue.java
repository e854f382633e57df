package com.huawei.speedup.httpconnect.impl;

import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.RelativeTimer;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 Http message queue
 
 */
public class HttpMessageQueue
{
    // The log tag of this class
    private static final String TAG = HttpMessageQueue.class.getSimpleName();
    // the send message queue
    private BlockingQueue<HttpConnectMessage> sendQueue = new LinkedBlockingQueue<HttpConnectMessage>();
    // the received message queue
    private BlockingQueue<HttpConnectMessage> receivedQueue = new LinkedBlockingQueue<HttpConnectMessage>();
    // the instance of HttpMessageQueue
    private volatile static HttpMessageQueue queue;
    // relativeTimer
    private RelativeTimer relativeTimer = new RelativeTimer();

    
    /**
     * constructor
     * 
     */
    private HttpMessageQueue()
    {
    }
    
    /**
     * create the instance of HttpMessageQueue
     * 
     * @return the instance of HttpMessageQueue
     */
    public static HttpMessageQueue getInstance()
    {
        // Double-checked creation. The field is volatile, so no thread sees a half-built instance.
        if(null == queue)
        {
            synchronized(HttpMessageQueue.class){
                if(null == queue)
                {
                    queue = new HttpMessageQueue();

                    
                }

            }
        }
        
        return queue;
    }
    
    /**
     * add sent message 
     * 
     * @param msg the message to be sent
     */
    public void addSendMessage(HttpConnectMessage msg)
    {
        if(null == msg)
        {
            return;
        }
        // A message equal, by equals, to one still waiting is not queued again, so an identical
        // request is not sent twice while it waits. The queue is unbounded, so offer does not
        // block.
        boolean isallready = false;
        Iterator<HttpConnectMessage> iter = sendQueue.iterator();
        while (iter.hasNext())
        {
            HttpConnectMessage tempmsg = iter.next();
            if (tempmsg.equals(msg))
            {
                isallready = true;
                break;
            }
        }

        if (!isallready)
        {
            sendQueue.offer(msg);
        }
    }
    
    /**
     * take the sending message from the send message queue
     * 
     * @return the message
     * @throws InterruptedException
     */
    public HttpConnectMessage getSendMessage() throws InterruptedException
    {
        // Blocks until a message arrives. An interrupt ends the wait with InterruptedException,
        // which is how cancel() stops the sender.
        return sendQueue.take();
    }

    /**
     * add the received message to the received message queue
     * 
     * @param msg the received message  
     */
    public void addReciveMessage(HttpConnectMessage msg)
    {
        if(null == msg)
        {
            return;
        }

        receivedQueue.offer(msg);
    }

    /**
     * Get the recived message from the recived message queue
     * 
     * @return the recived message
     * @throws InterruptedException
     */
    public HttpConnectMessage getReceivedMessage() throws InterruptedException
    {
        return receivedQueue.take();
    }

    /**
     * release the built queue and places to cache information
     */
    public synchronized void release()
    {
        // Stops the timer, empties both queues and drops the instance, so the next getInstance()
        // builds a new one. Code still holding the old reference keeps using its emptied queues.
        if (null != queue )
        {
            try 
            {
                queue.relativeTimer.cancel();
                queue.sendQueue.clear();
                queue.receivedQueue.clear();
                
            }
            catch(Exception e)
            {
                Log.e(TAG, "release fail");
                Log.d(TAG, "Throwable trace : ", e);
            }
            queue = null;
        }
    }

}
