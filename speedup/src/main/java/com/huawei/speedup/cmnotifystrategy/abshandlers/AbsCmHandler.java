/*
 * Base class for CM notice handlers that supplies helpers for replying to CM. Each return* helper
 * builds a success or fail CMConnectMessage and hands it to CMManager.reciveMessageOppo, while the
 * generate* helpers only build the message for the caller. The default dealwithCMRequest records
 * the sequence id found in the request's JSON content, and the *WithSequenceId helpers put that
 * stored value into the reply. A subclass that overrides dealwithCMRequest without calling it
 * keeps the empty default. Overloads without a head argument use the subclass's getHead().
 */
package com.huawei.speedup.cmnotifystrategy.abshandlers;

import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmconnect.impl.CMConnectMessage;
import com.huawei.speedup.cmconnect.impl.CMManager;
import com.huawei.speedup.cmnotifystrategy.ICMNoticeHandler;
import com.huawei.speedup.utils.FormatTransfer;

public abstract class AbsCmHandler implements ICMNoticeHandler {
    /**
     * Instance state carried from one request to the next; it starts empty and keeps the last id
     * found.
     */
    private String sequenceId = "";

    /**
     * @return the sequenceId
     */
    public String getSequenceId() {
        return sequenceId;
    }

    /**
     * @param sequenceId the sequenceId to set
     */
    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    @Override
    public void dealwithCMRequest(CMConnectMessage msg) {
        // A null message or null content is parsed as empty text rather than skipped.
        String messageText = "";
        if (null != msg && null != msg.getMessageContent()) {
            messageText = msg.getMessageContent();
        }
        String tempSequenceId = FormatTransfer.getStringFromJson(messageText, CMConstants.CM_MSGEM_SEQUENCEID);
        // A null result leaves the previous value in place instead of clearing it.
        if (null != tempSequenceId) {
            this.sequenceId = tempSequenceId;
        }
    }

    protected void returnDefaultFailMsgInfo(String msg) {
        returnDefaultFailMsgInfo(getHead(), msg);
    }
    
    protected void returnDefaultFailMsgInfoWithSequenceId(String errMsg) {
        returnFailMsgInfoWithSequenceId(getHead(), sequenceId, CMConstants.DEFAULT_FAIL_CODE, errMsg);
    }

    /**
     * All default fail replies use CMConstants.DEFAULT_FAIL_CODE; returnFailMsgInfo takes an
     * explicit code.
     */
    protected void returnDefaultFailMsgInfo(String head, String errMsg) {
        returnFailMsgInfo(head, CMConstants.DEFAULT_FAIL_CODE, errMsg);
    }

    protected void returnFailMsgInfo(String head, int opCode, String errMsg) {
        CMConnectMessage responseMsg = CMConnectMessage.generateFailedCMMsg(
                head,
                opCode,
                errMsg);
        CMManager
                .getInstance().reciveMessageOppo(responseMsg);
    }
    
    protected void returnFailMsgInfoWithSequenceId(String head, String sequenceId, int opCode,
            String errMsg) {
        CMConnectMessage responseMsg = CMConnectMessage.generateFailedCMMsgWithSequenceId(
                head,
                sequenceId,
                opCode,
                errMsg);
        CMManager.getInstance().reciveMessageOppo(responseMsg);
    }

    protected void returnDefaultSuccessMsg() {
        returnDefaultSuccessMsg(getHead());
    }

    protected void returnDefaultSuccessMsg(String head) {
        CMConnectMessage responseMsg = CMConnectMessage.generateSuccessCMMsg(head);
        CMManager
                .getInstance().reciveMessageOppo(responseMsg);
    }
    
    protected void returnDefaultSuccessMsgWithSequenceId() {
        returnDefaultSuccessMsgWithSequenceId(getHead(), sequenceId);
    }
    
    protected void returnDefaultSuccessMsgWithSequenceId(String head, String sequenceId) {
        CMConnectMessage responseMsg = 
                CMConnectMessage.generateSuccessCMMsgWithSequenceId(head, sequenceId);
        CMManager.getInstance().reciveMessageOppo(responseMsg);
    }

    protected CMConnectMessage generateDefaultSuccessRetMsg() {
        return generateDefaultSuccessRetMsg(getHead());
    }

    /**
     * Unlike returnDefaultSuccessMsg, nothing is sent here; the caller decides whether to pass the
     * message on.
     */
    protected CMConnectMessage generateDefaultSuccessRetMsg(String head) {
        CMConnectMessage responseMsg = CMConnectMessage.generateSuccessCMMsg(head);
        return responseMsg;
    }

    protected CMConnectMessage generateDefaultFailedCMMsg(String errMsg) {
        return generateDefaultFailedCMMsg(getHead(), errMsg);
    }

    protected CMConnectMessage generateDefaultFailedCMMsg(String head, String errMsg) {
        CMConnectMessage responseMsg = CMConnectMessage.generateFailedCMMsg(
                head,
                CMConstants.DEFAULT_FAIL_CODE,
                errMsg);
        return responseMsg;
    }

    /**
     * Used as the head of every reply and, in AbsCMtoHttpHandler, as the start of the HTTP handler
     * key.
     */
    protected abstract String getHead();

}
