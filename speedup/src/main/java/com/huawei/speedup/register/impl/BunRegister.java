/*
 * Keeps device registration in a lazily created singleton that drives a state machine over shared
 * static BunRegisterState instances. run() waits one second, has CommonEngine initialise resources
 * and passes register() to the current state. setState deactivates and unregisters the outgoing
 * state before switching; init() starts from the init state when none is set and clears port,
 * server address and challenge code; stop() returns to the init state and drops the singleton. The
 * instance also carries connection data that getServerAddr and getPort fill lazily from
 * configuration or the device.
 */
package com.huawei.speedup.register.impl;

import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.configure.Configuration;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.register.Register;
import com.huawei.speedup.register.state.BunRegisterState;
import com.huawei.speedup.register.state.impl.BunDeviceBootState;
import com.huawei.speedup.register.state.impl.BunDeviceInitState;
import com.huawei.speedup.register.state.impl.BunDeviceOlineState;
import com.huawei.speedup.register.state.impl.BunDeviceRegisterState;
import com.huawei.speedup.register.state.impl.BunDeviceSleepState;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.wapper.JniWapper;

/**
 * @Description : —— 实现设备的注册与注册状态流转
 */
public class BunRegister implements Register, Runnable
{

    /** 设备休眠状态 */
    public static final BunRegisterState O0_SLEEP_STATE = new BunDeviceSleepState();

    /** 设备初始化状态 */
    public static final BunRegisterState O1_INIT_STATE = new BunDeviceInitState();

    /** 设备启动状态 */
    public static final BunRegisterState O2_BOOT_STATE = new BunDeviceBootState();

    /** 设备注册状态 */
    public static final BunRegisterState O3_REGISTER_STATE = new BunDeviceRegisterState();

    /** Log Tag. */
    private static final String TAG = BunRegister.class.getSimpleName();

    /** 设备在线状态 */
    private static BunRegisterState O4_ONLINE_STATE = new BunDeviceOlineState();

    /** 设备注册处理单例模式 */
    private static volatile BunRegister instance = null;

    /** 设备注册状态流转实现 */
    private BunRegisterState mState = null;

    /** challengecode */
    private String challengeCode = null;

    /** 云端地址 */
    private String serverAddr = null;

    /** 公网地址 */
    private String wanIPaddr = null;

    private String checkServicecode;

    private String macAddr;

    /** 云端端口号 */
    private int port = 0;

    private BunRegister()
    {
        // do nothing
    }

    /**
     * 注册处理单例方法
     * 
     * @return 单例
     */
    public static BunRegister getInstance()
    {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (null == instance)
        {
            synchronized (BunRegister.class)
            {
                if (null == instance)
                {
                    instance = new BunRegister();
                }
            }
        }
        return instance;
    }

    /**
     * 流转到下一个状态
     * 
     * @param state 下一个状态
     */
    public void setState(BunRegisterState state)
    {
        // On the first call no state is active, so nothing is deactivated; otherwise state must be
        // non-null, because its class name is logged.
        if (null != mState)
        {
            Log.i(TAG,
                    "[JUMP]" + mState.getClass().getSimpleName() + "==>" + state.getClass().getSimpleName());
            mState.deactivate();
            mState.unregisterService();
        }
        mState = state;

    }

    /**
     * get now state
     * 
     * @return
     */
    public BunRegisterState getState()
    {
        return mState;
    }

    /** @Description : —— 实现Register接口的register方法 */
    @Override
    public void register()
    {
        // 由当前状态处理注册请求
        mState.request();
    }

    /** @Description : — 实现runnable接口的run方法 在单独线程中运行注册处理流程 */
    @Override
    public void run()
    {
        // 延迟1秒后再开始注册流程
        try
        {
            // An interrupted or failed sleep is only logged, and registration continues.
            Thread.sleep(1000);
        }
        catch (Exception e)
        {
            Log.e(TAG, "run sleep thread failed");
            Log.d(TAG, "Throwable trace : ", e);
        }

        CommonEngine.getInstance().initResources();
        // register() needs mState set by init() or setState first, since it starts null.
        register();
    }

    /**
     * 加载待初始化的配置参数
     */
    public void init()
    {
        // An existing state is kept, so init only resets the connection data on a second call.
        if (null == mState)
        {
            mState = O1_INIT_STATE;
        }
        // 重置端口号、云端地址和challengecode
        port = 0;
        serverAddr = null;
        challengeCode = null;

        Log.i(TAG, "[JUMP]init state:" + mState.getClass().getSimpleName());
    }

    public void stop()
    {
        // Unlike setState, this does not call unregisterService. wanIPaddr, the MAC and the
        // service code are not cleared.
        mState.deactivate();
        mState = O1_INIT_STATE;
        serverAddr = null;
        port = 0;
        challengeCode = null;
        // Clearing the singleton makes the next getInstance build a fresh object whose state is
        // null until init.
        instance = null;
        Log.i(TAG, "BunRegister goto init state sucess");
    }

    public void setONLINE_STATE(BunRegisterState state)
    {
        // Writes the shared static field, so the change affects every instance.
        O4_ONLINE_STATE = state;
    }

    public BunRegisterState getONLINE_STATE()
    {
        return O4_ONLINE_STATE;
    }

    public String getServerAddr()
    {
        // 配置文件中的地址优先，其次使用设备提供的地址
        if (!ArrayUtil.isStringValid(serverAddr))
        {
            // The device address is fetched through JNI on each uncached call, even when the
            // configured address will be used.
            String deviceCloudAddress = JniWapper.getDeviceCloudAddress();
            String cloudAddress = Configuration.getIntance().getValueByConfigName(ConfigConstants.CLOUD_ADDR);
            if (ArrayUtil.isStringValid(cloudAddress))
            {
                // Once set, the address is cached, so later configuration changes are ignored
                // until init, stop or setServerAddr clears it. If neither source is valid, the
                // current value is returned and the error is logged on every call.
                serverAddr = cloudAddress;
            }
            else if (ArrayUtil.isStringValid(deviceCloudAddress))
            {
                serverAddr = deviceCloudAddress;
            }
            else
            {
                Log.e(TAG, "The Serverip config error");
            }
        }

        return serverAddr;
    }

    public void setServerAddr(String serverAddr)
    {
        this.serverAddr = serverAddr;
    }

    public int getPort()
    {
        if (0 == port)
        {
            // Zero means unset; a missing setting also yields 0, so the error is logged and 0
            // returned on every call until a port is set.
            int cloudport = Configuration.getIntance().getValueByConfigName(ConfigConstants.CLOUD_PORT, 0);
            if (0 != cloudport)
            {
                port = cloudport;
            }
            else
            {
                Log.e(TAG, "The Serverport config error: ");
            }
        }

        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getChallengeCode()
    {
        return challengeCode;
    }

    public void setChallengeCode(String challengeCode)
    {
        this.challengeCode = challengeCode;
    }

    public String getwanIPaddr()
    {
        return wanIPaddr;
    }

    public void setwanIPaddr(String wanIPaddr)
    {
        this.wanIPaddr = wanIPaddr;
    }

    public String getcheckServicecode()
    {
        return checkServicecode;
    }

    public void setcheckServicecode(String checkServicecode)
    {
        this.checkServicecode = checkServicecode;
    }

    public String getMAC()
    {
        return macAddr;
    }

    public void setMAC(String macAddr)
    {
        this.macAddr = macAddr;
    }

}
