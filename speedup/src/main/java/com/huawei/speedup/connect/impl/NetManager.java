/*
 * Owns the single TCP connection. connect opens a socket and starts three threads: a sender given
 * the output stream, a receiver that reads framed replies into MessageQueue, and a handler that
 * dispatches received messages to services. sendMessage only queues, so nothing goes out without a
 * live connection. release tears all of this down and also resets MessageQueue, so connect,
 * reConnect and the receiver at end of stream all start from a clean state. It also hands out
 * sequential message IDs.
 */
package com.huawei.speedup.connect.impl;

import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.connect.Connector;
import com.huawei.speedup.connect.NetConstants;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.register.impl.BunRegister;
import com.huawei.speedup.utils.ArrayUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetManager implements Connector
{
    private static final String TAG = NetManager.class.getSimpleName();
    
    private Socket socket;
    
    private OutputStream output;
    
    private InputStream input;
    
    private TCPMsgSender mSender;
    
    private TCPMsgReciver mReciver;
    
    private TCPMsgHandler mMsgHandler;
    
    private int messageId = ConfigConstants.MESSAGEID_DEFAULT;
    
    /**
     * IDs run from 1 to Integer.MAX_VALUE. From 0 the next call returns 1. From MAX_VALUE - 1 it
     * returns MAX_VALUE, and the call after that resets to 0 and returns 1. A negative value also
     * resets.
     */
    public int getMessageId()
    {
        if (ConfigConstants.MESSAGEID_MAX <= messageId || ConfigConstants.MESSAGEID_DEFAULT > messageId)
        {
            messageId = ConfigConstants.MESSAGEID_DEFAULT;
        }
        
        messageId++;
        return messageId;
    }
    
    public boolean isValidMessageId(int id)
    {
        // Accepts 1 to Integer.MAX_VALUE - 1; both 0 and MAX_VALUE are rejected.
        if (ConfigConstants.MESSAGEID_MAX > id && ConfigConstants.MESSAGEID_DEFAULT < id)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private NetManager()
    {
        messageId = ConfigConstants.MESSAGEID_DEFAULT;
    }
    
    private static NetManager mInstance = new NetManager();
    
    public static NetManager getInstance()
    {
        return mInstance;
    }
    
    public synchronized boolean reConnect()
    {
        // Reconnects to the server address and port held by BunRegister, which first drops the
        // current connection and any queued messages.
        return connect(BunRegister.getInstance().getServerAddr(), BunRegister.getInstance().getPort());
    }
    
    public synchronized boolean isConnected()
    {
        if (null == socket)
        {
            return false;
        }
        
        if (!socket.isConnected())
        {
            return false;
        }
        
        try
        {
            // Sends one byte of TCP urgent data as a liveness probe, and an exception means the
            // socket or peer is gone. socket.isConnected stays true after a connection has closed,
            // hence the probe.
            socket.sendUrgentData(0xFF);
        }
        catch (Exception e)
        {
            // the error,always used to check if the TCP connect status
            Log.d(TAG, "tcp connect is closed");
            return false;
        }
        
        return true;
    }
    
    public synchronized boolean connect(String servIp, int servPort)
    {
        Log.i(TAG, "tcp connect... ");
        if (ArrayUtil.isStringValid(servIp) && 0 != servPort)
        {
            // Tears down any previous socket, threads and MessageQueue state before opening a new
            // one, so only one set of threads runs at a time. An invalid address or port 0 skips
            // this and leaves the existing connection alone.
            release();
            try
            {
                socket = new Socket();
                socket.setReuseAddress(true);
                socket.setSendBufferSize(NetConstants.BUFFER_SEND);
                socket.setReceiveBufferSize(NetConstants.BUFFER_RECIVE);
                // Waits at most 10000 ms for the connection; a timeout or refusal throws and ends
                // in release.
                socket.connect(new InetSocketAddress(servIp, servPort), NetConstants.SOCKET_TIME_OUT);
                
                output = socket.getOutputStream();
                input = socket.getInputStream();
                
                mSender = new TCPMsgSender(output);
                mSender.start();
                
                mReciver = new TCPMsgReciver(input);
                mReciver.start();
                
                mMsgHandler = new TCPMsgHandler();
                mMsgHandler.start();
                
                Log.i(TAG, "connect Server Successed, Serverip:port " + servIp + ":" + servPort);
                return true;
            }
            catch (Exception e)
            {
                Log.e(TAG, "connect failed: Serverip:port " + servIp + ":" + servPort);
                Log.d(TAG, "Throwable trace : ", e);
                release();
            }
        }
        else
        {
            Log.e(TAG, "serverAddr or severPort param is invalid");
        }
        return false;
    }
    
    /**
     * add msg to queue
     */
    public void sendMessage(byte[] content, int timeOut)
    {
        // The message ID and type are parsed from the JSON content; timeOut is in seconds.
        ConnectMessage msg = new ConnectMessage(content);
        msg.setTimeOut(timeOut);
        MessageQueue.getInstance().addSendMessage(msg);
    }
    
    public void sendMessage(ConnectMessage msg)
    {
        MessageQueue.getInstance().addSendMessage(msg);
    }
    
    public synchronized void release()
    {
        // Queues are cleared first, then the threads are cancelled, then the streams and socket
        // are closed. Closing the socket is what unblocks the receiver if it is waiting in a read.
        MessageQueue.getInstance().release();
        
        if (null != mSender)
        {
            mSender.cancel();
            mSender = null;
        }
        
        if (null != mReciver)
        {
            mReciver.cancel();
            mReciver = null;
        }
        
        if (null != mMsgHandler)
        {
            mMsgHandler.cancel();
            mMsgHandler = null;
        }
        
        //release socket's resource continue
        try
        {
            // Each resource is closed in its own try, so one failure does not leave the others
            // open, and the field is nulled either way.
            if (null != input)
            {
                input.close();
                input = null;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "socket input.close() fail");
            Log.d(TAG, "Throwable trace : ", e);
            input = null;
        }
        
        try
        {
            if (null != output)
            {
                output.close();
                output = null;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "socket output.close() fail");
            Log.d(TAG, "Throwable trace : ", e);
            output = null;
        }
        
        try
        {
            if (null != socket)
            {
                socket.close();
                socket = null;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "socket.close() fail");
            Log.d(TAG, "Throwable trace : ", e);
            socket = null;
        }

        Log.i(TAG, "tcp connect released... ");
    }
    
    public synchronized void stop()
    {
        this.release();
        // Unlike release, this also restarts message IDs, so the next getMessageId returns 1.
        messageId = ConfigConstants.MESSAGEID_DEFAULT;
    }
    
    public void releaseAfterCheck()
    {
        // Keeps the connection open while any request still has a pending reply timer.
        if (MessageQueue.getInstance().existWaitingMessage())
        {
            return;
        }
        else
        {
            release();
        }
    }
    
}
