package com.huawei.speedup.cmconnect;

import com.huawei.speedup.IService;
import com.huawei.speedup.cmconnect.impl.CMConnectMessage;

/**
 * CM module request message handler.
 * <p>
 * public
 */
public interface CMReqMessageOppoHandler extends IService {

    /**
     * CM module message interaction - Request, respond to message from Service.
     *
     * @param connectMessage Request Message
     */
    void requestMessage(CMConnectMessage connectMessage);


}
