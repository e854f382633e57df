/*
 * One framed message on the TCP link: a body of bytes preceded on the wire by a 4-byte length
 * header. Messages built from bytes parse the JSON body for their ID and RPC name. The key built
 * from these two, or from the current register state when no usable type or ID exists, is what
 * MessageQueue uses to pair a reply with its waiting request and what TCPMsgHandler uses to pick
 * the service that handles it. The operation code starts as a timeout and is set to success only
 * when a real reply is read.
 */
package com.huawei.speedup.connect.impl;

import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.connect.NetConstants;
import com.huawei.speedup.register.impl.BunRegister;
import com.huawei.speedup.register.state.BunRegisterState;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.FormatTransfer;

public class ConnectMessage
{
    private static final String TAG = ConnectMessage.class.getSimpleName();
    
    public static final int MESSAGE_HEAD_TYPE_L = 4;
    
    private int msglength = 0;
    
    private byte[] content = null;
    
    private String msgType = null;
    
    private int operCode = NetConstants.TCP_RESP_TIMEOUT;
    
    /**
     * Reply timeout in seconds, 10000 / 1000 = 10 by default; MessageQueue multiplies it back to
     * milliseconds when scheduling the timeout.
     */
    private int timeOut = NetConstants.SOCKET_TIME_OUT / NetConstants.MILLISECOND;
    
    private int msgID = 0;
    
    public int getMsgID()
    {
        return msgID;
    }
    
    public ConnectMessage()
    {
        content = null;
        msglength = 0;
        msgID = 0;
        msgType = null;
    }
    
    public ConnectMessage(int msgid, String msgtype)
    {
        content = null;
        msglength = 0;
        msgID = msgid;
        msgType = msgtype;
    }
    
    public ConnectMessage(int msgid)
    {
        content = null;
        msglength = 0;
        msgID = msgid;
        msgType = null;
    }
    
    /**
     * A null buf throws NullPointerException at content.length.
     */
    public ConnectMessage(byte[] buf)
    {
        content = buf;
        msglength = content.length;
        msgID = getIDfromMessage(buf);
        msgType = getMsgTypefromMessage(buf);
    }
    
    public ConnectMessage(byte[] buf, int timeout, int iD)
    {
        msgID = iD;
        content = buf;
        msglength = content.length;
        timeOut = timeout;
        msgType = getMsgTypefromMessage(buf);
    }
    
    /**
     * The header always carries msglength. It is set from the body length when the message is
     * built from bytes and is 0 otherwise, so an empty message serialises to the 4 header bytes
     * alone.
     */
    public byte[] toByteArray()
    {
        byte[] data = FormatTransfer.toHH(msglength);
        if (null == content || 0 == content.length)
        {
            return data;
        }
        return ArrayUtil.concat(data, content);
    }
    
    /**
     * Headers shorter than 4 bytes give 0, which the receiver treats as an invalid length.
     */
    public static int getMessageLength(byte[] head)
    {
        if (head.length < MESSAGE_HEAD_TYPE_L)
        {
            return 0;
        }
        
        return FormatTransfer.hBytesToInt(head);
    }
    
    public int getMessageLength()
    {
        return msglength;
    }
    
    public byte[] getMessageContent()
    {
        return content;
    }
    
    public int getOperCode()
    {
        return operCode;
    }
    
    public void setOperCode(int operCode)
    {
        this.operCode = operCode;
    }
    
    public int getTimeOut()
    {
        return timeOut;
    }
    
    public void setTimeOut(int timeout)
    {
        this.timeOut = timeout;
    }
    
    /**
     * Overloads rather than overrides Object.equals, so only calls with a ConnectMessage argument
     * reach it; MessageQueue uses it to drop duplicate sends. Empty or contentless messages never
     * compare equal, not even to themselves.
     */
    public boolean equals(ConnectMessage obj)
    {
        if (obj.getMessageLength() == 0 || getMessageLength() == 0 || obj.getMessageContent() == null
            || getMessageContent() == null)
        {
            return false;
        }
        if (obj.getMessageLength() != getMessageLength())
        {
            return false;
        }
        return (new String(obj.getMessageContent())).equals(new String(getMessageContent()));
    }
    
    private int getIDfromMessage(byte[] buf)
    {
        int iD = 0;
        if (ArrayUtil.isByteArrayValid(buf))
        {
            String msgBody = FormatTransfer.bytesToString(buf);
            iD = FormatTransfer.getIntFromJson(msgBody, ConfigConstants.MESSAGE_ID);
            // An ID equal to Integer.MAX_VALUE is mapped to 0, which makes getTCPKeyFromMsg use
            // the register state name instead of the message type.
            if (ConfigConstants.MESSAGEID_MAX == iD)
            {
                iD = ConfigConstants.MESSAGEID_DEFAULT;
            }
        }
        
        return iD;
    }
    
    private String getMsgTypefromMessage(byte[] buf)
    {
        if (ArrayUtil.isByteArrayValid(buf))
        {
            String msgBody = FormatTransfer.bytesToString(buf);
            String mesType = FormatTransfer.getStringFromJson(msgBody, BunRegisterState.RPC_NAME);
            
            if (ArrayUtil.isStringValid(mesType))
            {
                return mesType;
            }
        }
        
        return null;
    }
    
    public String getMsgtype()
    {
        return msgType;
    }
    
    public void setMsgtype(String msgtype)
    {
        this.msgType = msgtype;
    }
    
    public String getTCPKeyFromMsg()
    {
        BunRegisterState currentState = BunRegister.getInstance().getState();
        String key;
        
        // For example, type "Query" with ID 12 gives "Query_12". A null or invalid type, or ID 0,
        // gives the current register state's simple class name followed by "_" and the ID, so that
        // key can change as the register state changes.
        if (ArrayUtil.isStringValid(msgType) && ConfigConstants.MESSAGEID_DEFAULT != msgID)
        {
            key = msgType + ConfigConstants.TCPMSG_SPLIT + msgID;
        }
        else
        {
            key = currentState.getClass().getSimpleName() + ConfigConstants.TCPMSG_SPLIT + msgID;
        }
        
        return key;
    }
}
