/*
 * Holds the shared send and receive queues of the TCP link and tracks requests still awaiting a
 * reply. A sender takes messages with getSendMessage, which starts a timeout timer for the
 * message's key. The receiver adds replies with addReciveMessage, which cancels the matching timer
 * before queuing the reply for the handler. If a timer fires first, it queues a synthetic message
 * with the same ID and type and a timeout operation code, so the handler still gets a result when
 * no reply arrives. release discards all of this and lets the next getInstance create a new
 * instance.
 */
package com.huawei.speedup.connect.impl;

import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.connect.NetConstants;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.OntTimerTask;
import com.huawei.speedup.utils.RelativeTimer;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Description: send, receive and waiting queues of the TCP connection
 */
public class MessageQueue
{
    private static final String TAG = MessageQueue.class.getSimpleName();
    
    private BlockingQueue<ConnectMessage> sendQueue = new LinkedBlockingQueue<ConnectMessage>();
    
    private BlockingQueue<ConnectMessage> receivedQueue = new LinkedBlockingQueue<ConnectMessage>();
    
    /**
     * Maps a message's TCP key to its pending timeout task. There is one entry per key, so a newer
     * request with the same key replaces the older one's timer.
     */
    private Map<String, OntTimerTask> waitingQueue = new ConcurrentHashMap<String, OntTimerTask>();
    
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance; release sets it back to null.
     */
    private static volatile MessageQueue queue;
    
    private RelativeTimer relativeTimer = new RelativeTimer();
    
    private MessageQueue()
    {
        
    }
    
    /**
     * get the singleton
     */
    public static MessageQueue getInstance()
    {
        if (null == queue)
        {
            synchronized (MessageQueue.class)
            {
                if (null == queue)
                {
                    queue = new MessageQueue();
                }
            }
        }
        
        return queue;
    }
    
    public void addSendMessage(ConnectMessage msg)
    {
        if (null == msg)
        {
            return;
        }
        
        boolean find = false;
        // A linear scan over the pending sends. Because ConnectMessage.equals rejects empty
        // messages, those are always queued even when repeated.
        for (ConnectMessage mes : sendQueue)
        {
            if (mes.equals(msg))
            {
                find = true;
                break;
            }
        }
        
        if (!find)
        {
            sendQueue.offer(msg);
        }
        
    }
    
    public ConnectMessage getSendMessage() throws InterruptedException
    {
        // Blocks until a message is available; the timeout starts when the message is taken for
        // sending, not when it is queued.
        ConnectMessage msg = sendQueue.take();
        addWaitingMessage(msg);
        return msg;
    }
    
    public void addReciveMessage(ConnectMessage msg)
    {
        if (null == msg)
        {
            return;
        }
        
        // The timer is cancelled before the reply is queued, so a reply that arrives in time does
        // not also produce a timeout message. The synthetic timeout message passes through here
        // too and removes its own entry when its key still matches.
        checkWaitingMessage(msg);
        receivedQueue.offer(msg);
    }
    
    public ConnectMessage getReceivedMessage() throws InterruptedException
    {
        return receivedQueue.take();
    }
    
    /**
     * add message into waitingQueue and set timeout
     * 
     * @param msg
     */
    private void addWaitingMessage(ConnectMessage msg)
    {
        if(null == msg)
        {
            return;
        }
        final int msgID = msg.getMsgID();
        final String msgType = msg.getMsgtype();
        String key = msg.getTCPKeyFromMsg();
        
        OntTimerTask timeoutTask = null;
        if (waitingQueue.containsKey(key))
        {          
            timeoutTask = waitingQueue.get(key);           
            if (null != timeoutTask)
            {
                timeoutTask.cancel();
            }
            
            waitingQueue.remove(key);
        }
        
        timeoutTask = new OntTimerTask(){
            public void run()
            {
                ConnectMessage timeoutMsg = new ConnectMessage(msgID, msgType);
                timeoutMsg.setOperCode(NetConstants.TCP_RESP_TIMEOUT);
                addReciveMessage(timeoutMsg);
            }
        };
        
        // The timeout is stored in seconds, so the default 10 becomes 10 * 1000 = 10000 ms.
        relativeTimer.schedule(timeoutTask, msg.getTimeOut() * ConfigConstants.MILLISECOND);
        waitingQueue.put(key, timeoutTask);
    }
    
    /**
     * check if waitting queue exist the msg, and remove
     * 
     * @param msg
     */
    private void checkWaitingMessage(ConnectMessage msg)
    {
        OntTimerTask timeoutTask = null;
        String key = msg.getTCPKeyFromMsg();
        if (waitingQueue.containsKey(key))
        {          
            timeoutTask = waitingQueue.get(key);           
            if (null != timeoutTask)
            {
                timeoutTask.cancel();
            }
            
            waitingQueue.remove(key);
        }
    }
    
    public boolean existWaitingMessage()
    {
        if (0 != waitingQueue.size())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * release resource
     */
    public synchronized void release()
    {
        if (null == queue)
        {
            return;
        }
        try
        {
            queue.relativeTimer.cancel();
            queue.waitingQueue.clear();
            queue.sendQueue.clear();
            queue.receivedQueue.clear();
        }
        catch (Exception e)
        {
            Log.e(TAG, "release fail");
            Log.d(TAG, "Throwable trace : ", e);
        }
        queue = null;
    }
    
}
