/*
 * Contract for a message connection: open it to an address and port, queue messages for sending,
 * and release it either outright or after a check.
 */
package com.huawei.speedup.connect;

import com.huawei.speedup.connect.impl.ConnectMessage;

public interface Connector
{
    public void sendMessage(ConnectMessage msg);
    
    public void sendMessage(byte[] content, int timeOut);
    
    public boolean connect(String ip, int srvPort);
    
    public void releaseAfterCheck();
    
    public void release();
    
}
