/*
 * Sets the contract that each registration state implements and the constants those states share.
 * In the states shown, request performs the state's step, registerService and unregisterService
 * add or remove the state as a reply handler, and deactivate cancels pending timers. The constants
 * hold server result codes, retry delays in seconds and the send timeout.
 */
package com.huawei.speedup.register.state;

import com.huawei.speedup.IService;

public interface BunRegisterState extends IService
{
    public static final String MAC_NAME = "MAC";
    public static final String BOOT_NAME = "Boot";
    public static final String RPC_NAME = "RPCMethod";
    public static final String RESULT_NAME = "Result";
    public static final String INTERVAL_NAME = "Interval";
    public static final String REGISTER_NAME = "Register";
    public static final String SERVICE_NAME = "ServiceName";
    public static final String CHALLENGE_NAME = "ChallengeCode";
    public static final String CHECKCODE_NAME = "CheckServiceCode";
    public static final String NEWSERVER_NAME = "ServerIP";

    /**
     * Compared with the reply's Result field after parsing it as an int; RESULT_UNKNOW is the
     * starting value, so a missing or non-numeric result takes the default branch.
     */
    public static final int RESULT_SUCESS = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_ERRORSERVER = -2;
    public static final int RESULT_RETRY = -5;
    public static final int RESULT_UNKNOW = Integer.MAX_VALUE;

    public static final int DEFAULTINTERVEL = 60;     //seconds
    public static final int DEFAULTDELAY = 30;       //seconds

    /**
     * Multiplies the second-based delays for timer scheduling, e.g. 60 * 1000 = 60000.
     */
    public static final int MILLISECOND = 1000;
    public static final int TIMEOUT_BOOT = 10;

    /**
     * 向服务器发送请求，具体包含的内容由各个子类进行实现
     */
    public void request();

    public void registerService();

    public void unregisterService();

    /**
     * 状态的收尾工作由子类进行实现
     */
    public void deactivate();
}
