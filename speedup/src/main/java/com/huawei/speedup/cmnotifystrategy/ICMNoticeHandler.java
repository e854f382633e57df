package com.huawei.speedup.cmnotifystrategy;

import com.huawei.speedup.cmconnect.impl.CMConnectMessage;

/**
 * Contract for handlers that each process one incoming CM message.
 */
public interface ICMNoticeHandler {
    /**
     * Handle a request received from CM.
     * 
     * @param msg
     *            information received from CM
     */
    public void dealwithCMRequest(CMConnectMessage msg);
}
