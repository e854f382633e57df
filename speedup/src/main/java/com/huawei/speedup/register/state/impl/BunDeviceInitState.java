/*
 * Waits until the device reports a WAN IP, then hands control to the boot state. request polls
 * through JniWapper; on failure it schedules itself again after DEFAULTINTERVEL seconds (60000 ms)
 * on a RelativeTimer, and on success it sets the boot state and calls register. deactivate cancels
 * any pending poll.
 */
package com.huawei.speedup.register.state.impl;

import com.huawei.speedup.log.Log;
import com.huawei.speedup.register.impl.BunRegister;
import com.huawei.speedup.register.state.BunRegisterState;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.OntTimerTask;
import com.huawei.speedup.utils.RelativeTimer;
import com.huawei.speedup.wapper.JniWapper;

public class BunDeviceInitState implements BunRegisterState
{
    private static final String TAG = BunDeviceInitState.class.getSimpleName();

    private RelativeTimer connectTask;

    private void startTimeTask()
    {
        // Cancels the previous poll so at most one is pending.
        stopTimeTask();

        connectTask = new RelativeTimer();

        connectTask.schedule(new OntTimerTask()
        {
            public void run()
            {
                request();
            }
        }, BunRegisterState.DEFAULTINTERVEL * BunRegisterState.MILLISECOND);
    }

    private void stopTimeTask()
    {
        if (null != connectTask)
        {
            connectTask.cancel();
            connectTask = null;
        }
    }

    @Override
    public void request()
    {
        String wanIPaddr = JniWapper.getDeviceInternetWANIP();
        if (!ArrayUtil.isStringValid(wanIPaddr))
        {
            Log.i(TAG, "Get wan ip failed , try again");

            startTimeTask();
        }
        else
        {
            // 拿到设备的外部IP之后，向服务器进行注册认证
            BunRegister.getInstance().setState(BunRegister.O2_BOOT_STATE);

            BunRegister.getInstance().register();
        }

        // Runs in both branches, so an invalid value read on a failed poll is stored as well.
        BunRegister.getInstance().setwanIPaddr(wanIPaddr);
    }

    @Override
    public void deactivate()
    {
        stopTimeTask();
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
