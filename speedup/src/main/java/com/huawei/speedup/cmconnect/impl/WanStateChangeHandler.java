/*
 * Handles the local WAN IP change event that arrives from CM. The constructor registers this
 * object under a fixed message key. requestMessage parses the JSON content into a WanIpChange,
 * checks its event name, and restarts BunRegister registration when the reported address differs
 * from the stored one. A success confirmation goes back through CMManager whenever the event
 * passes validation, whether or not registration restarted. release removes the registration made
 * by the constructor.
 */
package com.huawei.speedup.cmconnect.impl;

import com.google.gson.Gson;
import com.huawei.speedup.bean.WanIpChange;
import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmconnect.CMReqMessageOppoHandler;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.register.impl.BunRegister;
import com.huawei.speedup.utils.ArrayUtil;

/**
 * Local Event - WAN state change
 */
public class WanStateChangeHandler implements CMReqMessageOppoHandler {

    private static final String TAG = WanStateChangeHandler.class.getSimpleName();
    
    /**
     * Registration is a side effect of construction, so each new instance registers under the same
     * key again; release must be called to undo it.
     */
    public WanStateChangeHandler(){
        BunActivator.registerService(CMReqMessageOppoHandler.class, getCMMsgKey(), this);
    }
    /**
     * CmEventCenter.init registers this same key as well.
     */
    public String getCMMsgKey() {
        return "WAN_IP_CHANGE_0";
    }

    @Override
    public void requestMessage(CMConnectMessage msg) {
        // Parse and validation failures only log and return, so CM gets no confirmation for them.
        if (null != msg && ArrayUtil.isStringValid(msg.getMessageContent())) {
            String reqMessage = msg.getMessageContent();
            WanIpChange wanIpChange;
            try {
                Gson gson = new Gson();
                wanIpChange = gson.fromJson(reqMessage, WanIpChange.class);
            } catch (Exception e) {
                Log.e(TAG, "reqMessage analyze from Json err, Exception:" + e.getMessage());
                return;
            }
            String msgType = wanIpChange.getEvent();
            if (!ArrayUtil.isStringValid(msgType)) {
                Log.e(TAG, "faied to get msgType from msg");
                return;
            } else if (!msgType.equalsIgnoreCase(CMConstants.CM_MSGEM_WANSTATECHANGE)) {
                Log.e(TAG, "msg type get from msg is invalid:" + msgType);
                return;
            }
            // check if wan ip is changed
            String oldWanIp = BunRegister.getInstance().getwanIPaddr();
            // Three cases apply here. If there is no stored IP, nothing is re-registered. If the
            // new IP is valid and equal to the stored one, nothing is done. Anything else,
            // including a missing new IP while an old one exists, resets the state to
            // O1_INIT_STATE and registers again.
            if (!ArrayUtil.isStringValid(oldWanIp)) {
                Log.d(TAG, "recive wan ip change, but old wanip is invalid");
            } else if(ArrayUtil.isStringValid(wanIpChange.getIpAddr()) && 
                    wanIpChange.getIpAddr().equals(oldWanIp)) {
                // wan ip unchanged, nothing to do
            } else {
                Log.d(TAG, "recive wan ip change, re-register, old:" + oldWanIp
                        + " new:" + wanIpChange.getIpAddr());
                // register again
                BunRegister.getInstance().setState(BunRegister.O1_INIT_STATE);
                BunRegister.getInstance().register();
            }
            // confirmation to CM
            CMConnectMessage confirmationMsg = new CMConnectMessage(msg.getMsgID(),
                    msg.getMsgtype());
            // The confirmation carries the request's message ID and type.
            confirmationMsg.setOperCode(CMConstants.CM_RETURN_SUCESS);
            CMManager.getInstance().reciveMessageOppo(confirmationMsg);
        } else {
            Log.e(TAG, "requestMessage msg is null");
        }
    }

    public void release() {
        BunActivator.unregisterService(CMReqMessageOppoHandler.class, getCMMsgKey());
    }

}
