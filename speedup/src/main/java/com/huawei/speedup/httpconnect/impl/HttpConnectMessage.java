package com.huawei.speedup.httpconnect.impl;

import com.huawei.speedup.httpconnect.HttpConstants;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.FormatTransfer;

/**
 * Until setOperCode is called, the result reads as timeout (70001). Only the three-argument
 * constructor replaces the 10000 ms default timeout.
 */
public class HttpConnectMessage
{
    // The logging tag of this class
    private static final String TAG = HttpConnectMessage.class.getSimpleName();
    // the content of http message
    private String content = null;
    // the type of http message
    private String msgType = null;
    // the result code of the operation
    private int operCode = HttpConstants.HTTP_RETURN_TIMEOUT;
    // timeout time
    private int timeOut  = HttpConstants.HTTP_TIME_OUT_DEFAULT;
    // id of the http message
    private int msgID = 0;

    /**
     * Constructor
     * 
     */
    public HttpConnectMessage()
    {
        this.content = null;
        this.msgID = 0;
        this.msgType = null;
    }
    
    /**
     * Constructor
     * 
     * @param msgID id 
     * @param msgType type of message
     */
    public HttpConnectMessage(int msgID, String msgType)
    {
        this.content = null;
        this.msgID = msgID;
        this.msgType = msgType;
    }
    
    /**
     * Constructor
     * 
     * @param msgID id 
     */
    public HttpConnectMessage(int msgID)
    {
        this.content = null;
        this.msgID = msgID;
        this.msgType = null;
    }
    
  /**
   * Constructor
   * 
   * @param content the message to be sent
   */
    public HttpConnectMessage(String content)
    {
        this.content = content;
        this.msgID = 0;
        msgType = this.getMsgTypeFromMsg(content);
    }
    
    /**
     * Constructor
     * 
     * @param content the content of the message
     * @param timeOut time out value
     * @param msgID id 
     */
    public HttpConnectMessage(String content, int timeOut, int msgID)
    {
        this.msgID = msgID;
        this.content = content;
        this.timeOut = timeOut;
        msgType = this.getMsgTypeFromMsg(content);
    }
    
    /**
     * get the message type according to the content of the msg
     * 
     * @param content the content of the message
     * @return the message type
     */
    private String getMsgTypeFromMsg(String content)
    {
        if ( ArrayUtil.isStringValid(content))
        {
           // Event takes precedence over CmdType. The result is null when content is invalid or
           // neither key gives a valid string.
           String msgType = FormatTransfer.getStringFromJson(content, "Event");
           if (ArrayUtil.isStringValid(msgType) )
           {
               return msgType;
           }
           
           msgType = FormatTransfer.getStringFromJson(content, "CmdType");
           if (ArrayUtil.isStringValid(msgType) )
           {
               return msgType;
           }
        }
        return null;
    }
    
    /**
     * Get the Id of the message
     * 
     * @return  the id of the message
     */
    public int getMsgID()
    {
        return msgID;
    }

    /**
     * set message id
     * 
     * @param msgID id
     */
    public void setMsgID(int msgID)
    {
        this.msgID = msgID;
    }

    /**
     * Get the contents of the message
     * 
     * @return contents of the message
     */
    public String getMessageContent()
    {
        return content;
    }

    /**
     * Set the contents of the message
     * 
     * @param content contents of the message
     */
    public void setMessageContent(String content)
    {
        // The type is not derived again here. It keeps the value from construction or setMsgtype.
        this.content = content;
    }

    /**
     * Get the type of the message
     * 
     * @return message type 
     */
    public String getMsgtype()
    {
        return msgType;
    }

    /**
     * set message type
     * 
     * @param msgType type 
     */
    public void setMsgtype(String msgType)
    {
        this.msgType = msgType;
    }

    /**
     * get time out value 
     * 
     * @return timeout value
     */
    public int getTimeOut()
    {
        return timeOut;
    }

    /**
     * pass the timeout value configured by user
     * 
     * @param timeOut time out value
     */
    public void setTimeOut(int timeOut)
    {
        this.timeOut = timeOut;
    }

    /**
     * @return Return code: 0 success, 70001 timeout, 70002 process error
     */
    public int getOperCode()
    {
        return operCode;
    }

    /**
     * @param operCode oper code
     */
    public void setOperCode(int operCode)
    {
        this.operCode = operCode;
    }

    /**
     * @param msg the message to be compare
     * @return compare result of the message, true means two messages are equal, otherwise false.
     */
    public boolean equals(HttpConnectMessage msg)
    {
        // This overloads rather than overrides Object.equals, so collections and equals(Object)
        // never call it. msg must be non-null. A message lacking type or content matches nothing,
        // not even itself.
        if ((msg.getMsgtype() == null) 
         || (getMsgtype() == null) 
         || (msg.getMessageContent() == null)
         || (getMessageContent() == null))
        {
            return false;
        }
        
        if ( this.getMsgID() != msg.getMsgID() )
        {
            return false;
        }
        
        // Types only need to be non-null, not equal. Timeout and result code are ignored, so only
        // id and content decide.
        return getMessageContent().equals(msg.getMessageContent());
    }
}
