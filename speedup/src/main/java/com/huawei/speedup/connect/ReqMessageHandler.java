package com.huawei.speedup.connect;

import com.huawei.speedup.IService;
import com.huawei.speedup.connect.impl.ConnectMessage;

/**
 * 
 * The hanlder to send request message to different service
 *
 */
public interface ReqMessageHandler extends IService
{
    /**
     * 
     * @param msg
     */
    public void reqMessage(ConnectMessage msg);
    
}
