package com.huawei.speedup.connect.impl;

import com.huawei.speedup.connect.NetConstants;
import com.huawei.speedup.log.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * Description: TCP Sender
 *
 */
public class TCPMsgSender extends Thread
{
    private static final String TAG = TCPMsgSender.class.getSimpleName();
    
    private OutputStream output;
    
    private volatile boolean flag = true;
    
    public TCPMsgSender(OutputStream outputStream)
    {
        output = outputStream;
        flag = true;
    }
    
    /**
     * Takes one message at a time from MessageQueue, writes it whole and flushes it. Runs until
     * cancelled, interrupted or a write fails.
     */
    public void run()
    {
        MessageQueue mque = MessageQueue.getInstance();
        while (flag)
        {
            ConnectMessage msg = null;
            try
            {
                msg = mque.getSendMessage();
                output.write(msg.toByteArray());
                output.flush();
                Log.d(TAG, "Send msg to server length:" + msg.getMessageLength());
            }
            catch (InterruptedException e)
            {
                Log.i(TAG, "Msg Sender Interrupted.");
                flag = false;
            }
            catch (IOException e)
            {
                Log.i(TAG, "Msg Sender IO stoped by socket closed.");
                Log.d(TAG, "Throwable trace : ", e);
                flag = false;
                
                // A failed write is reported through the receive queue as a message with the same
                // id and type and operation code TCP_CONNECT_ERROR. The thread then ends.
                ConnectMessage errorMsg = new ConnectMessage(msg.getMsgID(), msg.getMsgtype());
                errorMsg.setOperCode(NetConstants.TCP_CONNECT_ERROR);
                mque.addReciveMessage(errorMsg);
            }
        }
    }
    
    /**
     * Clearing the flag alone would not wake a thread blocked in getSendMessage; the interrupt
     * does.
     */
    public synchronized void cancel()
    {
        flag = false;
        
        try
        {
            this.interrupt();
        }
        catch (SecurityException e)
        {
            Log.i(TAG, "cancel() fail");
            Log.d(TAG, "Throwable trace : ", e);
        }
    }
}
