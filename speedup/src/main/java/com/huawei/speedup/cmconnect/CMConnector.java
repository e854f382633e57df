package com.huawei.speedup.cmconnect;

import com.huawei.speedup.cmconnect.impl.CMConnectMessage;

/**
 * connector
 * <p>
 * public
 */
public interface CMConnector {
    /**
     * sendMessage
     *
     * @param msg message to send
     */
    void sendMessage(CMConnectMessage msg);

    /**
     * sendMessageOppo
     *
     * @param msg message to send
     * @return whether the message was sent
     */
    boolean sendMessageOppo(CMConnectMessage msg);


    /**
     * reciveMessageOppo
     *
     * @param reqMsg received message
     */
    void reciveMessageOppo(CMConnectMessage reqMsg);

    /**
     * release
     */
    public void release();


}
