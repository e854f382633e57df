package com.huawei.speedup.httpconnect;

import com.huawei.speedup.httpconnect.impl.HttpConnectMessage;

/**
 provide the Http service for other bundle
 
 */
public interface HttpConnector
{
    /**
     * Send a http message
     * 
     * @param  msg - The message to be sent
     */
    void sendMessage(HttpConnectMessage msg);
    
    /**
     * release the HttpConnector service
     */
    void release();

}
