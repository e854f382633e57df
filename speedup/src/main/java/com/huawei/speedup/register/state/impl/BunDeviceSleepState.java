/*
 * Releases the network connection through NetManager when request runs. Nothing else happens: it
 * starts no timer and moves to no other state.
 */
package com.huawei.speedup.register.state.impl;

import com.huawei.speedup.connect.impl.NetManager;
import com.huawei.speedup.register.state.BunRegisterState;

public class BunDeviceSleepState implements BunRegisterState
{
    @Override
    public void request()
    {
        releaseTCP();
    }

    @Override
    public void deactivate()
    {
        
    }

    private void releaseTCP()
    {
        NetManager.getInstance().release();
    }

    @Override
    public void registerService()
    {
        
    }

    @Override
    public void unregisterService()
    {
        
    }
}
