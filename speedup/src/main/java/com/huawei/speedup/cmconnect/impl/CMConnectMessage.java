/*
 * Holds one channel message: its raw JSON text, a type read from that text, a numeric ID, a
 * timeout and a result code. Type plus ID is the key the queue uses for its timers and the key
 * used for handler lookup. equals is what the queues use to skip duplicates. The static generators
 * build reply JSON with Gson's JsonWriter and wrap it back into a message, so the type is re-read
 * from the CmdType field they write.
 */
package com.huawei.speedup.cmconnect.impl;

import com.google.gson.stream.JsonWriter;
import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.FormatTransfer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * 定义网管和网关间交互消息结构体
 */
public class CMConnectMessage {
    /**
     * tag值
     */
    private static final String TAG = CMConnectMessage.class.getSimpleName();

    /**
     * 消息内容
     */
    private String content = null;

    /**
     * 消息类型
     */
    private String msgType = null;

    /**
     * 消息ID
     */
    private int msgID = 0;

    /**
     * 超时时间，初始值为大数，默认将不超时
     */
    private int timeOut = Integer.MAX_VALUE;

    /**
     * 命令执行结果
     */
    private int operCode = 0;

    /**
     * Used for outbound requests; the ID stays 0 unless set later.
     */
    public CMConnectMessage(String s) {
        this.content = s;
        this.msgType = getMsgTypeFromMsg(s);
        this.msgID = 0;
    }

    public CMConnectMessage(String s, int msgID) {
        this.content = s;
        this.msgType = getMsgTypeFromMsg(s);
        this.msgID = msgID;
    }

    /**
     * 构造超时消息
     *
     * @param msgId   消息Id
     * @param msgType 消息类别
     */
    public CMConnectMessage(int msgId, String msgType) {
        // Timeout messages carry no content, only the type and ID copied from the request. That
        // lets the receive path match them to that request.
        this.content = null;
        this.msgType = msgType;
        this.msgID = msgId;
    }

    /**
     * 从网管发过来的消息中获取消息类型 网管消息均为字符串，并且消息类型放到了一个固定的Key中，并且统一都是字符串类型
     *
     * @param s 网管消息，消息类型固定的key
     * @return 从网管消息中获取消息类型，如果消息类型为空，那么为网管下发的错误消息
     */
    private String getMsgTypeFromMsg(String s) {
        // Null or empty text gives a null type. Event is checked before CmdType, so a message with
        // both is typed by its Event value.
        if (ArrayUtil.isStringValid(s)) {
            /*
             * 通知类消息的类型放在Event关键字里边，命令类消息的类型放在CmdType里边
             */
            String eventType = FormatTransfer.getStringFromJson(s, CMConstants.CM_MSGEM_EVENT);
            if (ArrayUtil.isStringValid(eventType)) {
                return eventType;
            }

            String cmdType = FormatTransfer.getStringFromJson(s, CMConstants.CM_MSGEM_CMDTYPE);
            if (ArrayUtil.isStringValid(cmdType)) {
                return cmdType;
            }
        }
        return null;
    }

    public int getMsgID() {
        return msgID;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public String getMessageContent() {
        return content;
    }

    public void setMessageContent(String content) {
        this.content = content;
    }

    public String getMsgtype() {
        return msgType;
    }

    public void setMsgtype(String msgtype) {
        this.msgType = msgtype;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getOperCode() {
        return operCode;
    }

    public void setOperCode(int operCode) {
        this.operCode = operCode;
    }

    public boolean equals(CMConnectMessage cmMesg) {
        // This overloads Object.equals rather than overriding it. The queues call it with
        // CMConnectMessage arguments, so this version is chosen. A match needs type and content
        // present on both sides, equal IDs and equal content; the type values themselves are not
        // compared.
        if ((null != cmMesg.getMsgtype() && null != this.getMsgtype())
                && (null != cmMesg.getMessageContent() && null != this.getMessageContent())) {
            if (this.getMsgID() != cmMesg.getMsgID()) {
                return false;
            }

            return this.getMessageContent().equals(cmMesg.getMessageContent());
        }

        return false;
    }

    /**
     * 失败消息拼装Json格式
     *
     * @param cmdType    cmdType
     * @param sequenceId SequenceId
     * @param status     status
     * @param failReason failReason
     * @return CMConnectMessage
     */
    public static CMConnectMessage generateFailedCMMsgWithSequenceId(String cmdType,
            String sequenceId, int status, String failReason) {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);
        try {
            writer.beginObject();
            writer.name(CMConstants.CM_MSGEM_CMDTYPE).value(cmdType);
            // SequenceId is written only when given. Without it the object holds just CmdType,
            // status and the fail reason.
            if (sequenceId != null) {
                writer.name(CMConstants.CM_MSGEM_SEQUENCEID).value(sequenceId);
            }
            // Status goes out as a string, so status 1 is written as "1".
            writer.name(CMConstants.CM_MSGEM_STATUS).value(status + "");
            writer.name(CMConstants.CM_MSGEM_FAIL_REASON).value(failReason);
            writer.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }

        CMConnectMessage failMsg = new CMConnectMessage(sw.toString());
        // Here operCode says a reply exists, not that the command worked. BunSetMsgConfig treats
        // this code as success and returns the content, status field included.
        failMsg.setOperCode(CMConstants.CM_RETURN_SUCESS);
        return failMsg;
    }

    public static CMConnectMessage generateFailedCMMsg(String cmdType, int status,
            String failReason) {
        return generateFailedCMMsgWithSequenceId(cmdType, null, status, failReason);
    }

    /**
     * 成功消息拼装Json格式
     *
     * @param cmdType    cmdType
     * @param sequenceId SequenceId
     * @return CMConnectMessage
     */
    public static CMConnectMessage generateSuccessCMMsgWithSequenceId(String cmdType,
            String sequenceId) {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);
        try {
            writer.beginObject();
            writer.name(CMConstants.CM_MSGEM_CMDTYPE).value(cmdType);
            if (sequenceId != null) {
                writer.name(CMConstants.CM_MSGEM_SEQUENCEID).value(sequenceId);
            }
            // A fixed status of "0" marks success in the JSON body.
            writer.name(CMConstants.CM_MSGEM_STATUS).value("0");
            writer.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }

        CMConnectMessage successMsg = new CMConnectMessage(sw.toString());
        successMsg.setOperCode(CMConstants.CM_RETURN_SUCESS);
        return successMsg;
    }

    public static CMConnectMessage generateSuccessCMMsg(String cmdType) {
        return generateSuccessCMMsgWithSequenceId(cmdType, null);
    }
}
