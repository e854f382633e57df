/*
 * Reads the TCP input stream as a sequence of frames, each a 4-byte length header followed by that
 * many body bytes. Each body is wrapped in a ConnectMessage marked successful and added to
 * MessageQueue's received queue. Bodies up to 8192 bytes are read straight into their buffer, and
 * larger ones, up to 81920, are read in 8192-byte chunks. End of stream releases the whole
 * connection through NetManager, and any exception stops the loop.
 */
package com.huawei.speedup.connect.impl;

import com.huawei.speedup.connect.NetConstants;
import com.huawei.speedup.log.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Description: TCP Receiver
 *
 */
public class TCPMsgReciver extends Thread
{
    private static final String TAG = TCPMsgReciver.class.getSimpleName();
    
    private InputStream input;
    
    private volatile boolean flag = true;
    
    public TCPMsgReciver(InputStream inputStream)
    {
        input = inputStream;
        flag = true;
    }
    
    public void run()
    {
        MessageQueue mque = MessageQueue.getInstance();
        ConnectMessage msg = new ConnectMessage();
        int len = 0;
        byte[] headbuffer = new byte[ConnectMessage.MESSAGE_HEAD_TYPE_L];
        int offset = 0;
        while (flag)
        {
            try
            {
                offset = 0;
                len = 0;
                byte[] contentbuffer = null;
                // read may return fewer bytes than asked, so this loops until all 4 header bytes
                // are in or read returns -1.
                while (offset < ConnectMessage.MESSAGE_HEAD_TYPE_L
                    && (len = input.read(headbuffer, offset, ConnectMessage.MESSAGE_HEAD_TYPE_L - offset)) != -1)
                {
                    offset += len;
                }
                
                // len is -1 only when end of stream was hit, even partway through a header; the
                // peer has closed, so the connection is released.
                if (len == -1)
                {
                    NetManager.getInstance().release();
                    break;
                }
                
                len = ConnectMessage.getMessageLength(headbuffer);
                
                Log.d(TAG, "[notice] avaliable stream size is " + input.available());
                
                // Accepted lengths are 1 to 81920. Other values are logged, and the loop moves on
                // to read the next 4 bytes as a new header.
                if (len <= 0 || len > NetConstants.MAX_CONTENT_SIZE)
                {
                    Log.d(TAG, "[notice] get error msg from server, length size is " + len);
                    continue;
                }
                
                if (len > NetConstants.BUFFER_RECIVE)
                {
                    Log.d(TAG, "Get data length " + len);
                    contentbuffer = new byte[len];
                    Log.d(TAG, "[notice] allocated memory size " + len + "by new byte[]");
                    
                    offset = 0;
                    int actualReadSize = 0;
                    // For example, len 20000 is filled by reads of at most 8192, 8192 and 3616
                    // bytes; short reads just add more iterations.
                    while (offset < len)
                    {
                        final byte[] buf = new byte[NetConstants.BUFFER_RECIVE];
                        
                        // never read past the end of the current message
                        actualReadSize = input.read(buf, 0, Math.min(buf.length, len - offset));
                        Log.d(TAG, "The actual size of bytes readed from inputstream is " + actualReadSize);
                        
                        // End of stream in mid-body drops the partial message and releases the
                        // connection.
                        if (actualReadSize == -1)
                        {
                            NetManager.getInstance().release();
                            return;
                        }
                        
                        System.arraycopy(buf, 0, contentbuffer, offset, actualReadSize);
                        
                        offset += actualReadSize;
                    }
                    
                    msg = new ConnectMessage(contentbuffer);
                    msg.setOperCode(NetConstants.TCP_SUCESS);
                    
                    mque.addReciveMessage(msg);
                    Log.d(TAG, "Long message has been append into message queue");
                }
                else
                {
                    contentbuffer = new byte[len];
                    offset = 0;
                    int actualReadSize = 0;
                    // Since len is at least 1, this reads at least once. actualReadSize ends at -1
                    // only if end of stream came before the body was complete.
                    while (offset < len
                        && (actualReadSize = input.read(contentbuffer, offset, len - offset)) != -1)
                    {
                        offset += actualReadSize;
                    }
                    
                    if (actualReadSize == -1)
                    {
                        NetManager.getInstance().release();
                        break;
                    }
                    
                    msg = new ConnectMessage(contentbuffer);
                    
                    Log.d(TAG, "Get msg from server length:" + msg.getMessageLength());
                    Log.d(TAG, "Get msg from server content:" + new String(msg.getMessageContent()));
                    
                    // A message read after cancel cleared the flag is dropped rather than queued.
                    if (flag)
                    {
                        msg.setOperCode(NetConstants.TCP_SUCESS);
                        mque.addReciveMessage(msg);
                    }
                }
                
            }
            catch (IOException e)
            {
                Log.i(TAG, "Msg Reciver IO stoped by socket closed.");
                Log.d(TAG, "Throwable trace : ", e);
                flag = false;
            }
            catch (Exception e)
            {
                Log.i(TAG, "Msg Reciver stopped by socket closed.");
                Log.d(TAG, "Throwable trace : ", e);
                flag = false;
            }
        }
    }
    
    /**
     * An interrupt does not wake a thread blocked in a socket read. The cleared flag takes effect
     * once the read returns or the socket is closed.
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
