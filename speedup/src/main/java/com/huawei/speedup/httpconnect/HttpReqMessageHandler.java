package com.huawei.speedup.httpconnect;

import com.huawei.speedup.IService;
import com.huawei.speedup.httpconnect.impl.HttpConnectMessage;

/**
 Support for Http request Message Handler
 
 */
public interface HttpReqMessageHandler extends IService
{
    
    /**
     * handle a http message
     * 
     * @param reqMessage the message to be send
     */
    void reqMessage(HttpConnectMessage reqMessage);
}
