package com.huawei.speedup.httpconnect;

import com.huawei.speedup.IService;
import com.huawei.speedup.httpconnect.impl.HttpConnectMessage;

/**
 Support for cm Return Message Handler
 
 */
public interface HttpRetMessageHandler extends IService {
    
    /**
     * handle a message from return message queue
     * 
     * @param msg the message from http
     */
    void returnMessage(HttpConnectMessage msg);
    
}
