/*
 * Does nothing: every method is empty, so entering this state sends nothing, starts no timer and
 * leads to no other state.
 */
package com.huawei.speedup.register.state.impl;

import com.huawei.speedup.register.state.BunRegisterState;

public class BunDeviceOlineState implements BunRegisterState
{
    @Override
    public void request()
    {
        
    }

    @Override
    public void deactivate()
    {
        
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
