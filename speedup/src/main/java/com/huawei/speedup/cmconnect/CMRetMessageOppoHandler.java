package com.huawei.speedup.cmconnect;

import com.huawei.speedup.IService;
import com.huawei.speedup.cmconnect.impl.CMConnectMessage;

/**
 * CM module message receiver.
 * <p>
 * public
 */
public interface CMRetMessageOppoHandler extends IService {

    /**
     * CM module message interaction - Message reply, Respond message from Service
     *
     * @param msg return message context
     */
    void returnMessage(CMConnectMessage msg);

}
