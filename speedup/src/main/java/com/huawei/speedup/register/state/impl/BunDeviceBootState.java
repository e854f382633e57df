/*
 * Sends the boot registration message and reads the server's reply to choose the next state.
 * request builds a RegistryBean from the configured service name and the device MAC, connects,
 * registers this object as reply handler and sends it as JSON. reqMessage then moves to the
 * register state on success with a challenge code, to sleep on fatal errors, or retries. Retries
 * use a RelativeTimer whose delay is the interval for the first three tries and a random value
 * from one to three intervals after that. interval and tryCount persist across retries; deactivate
 * cancels the timer and resets only the count.
 */
package com.huawei.speedup.register.state.impl;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.speedup.bean.RegistryBean;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.configure.Configuration;
import com.huawei.speedup.connect.NetConstants;
import com.huawei.speedup.connect.ReqMessageHandler;
import com.huawei.speedup.connect.impl.ConnectMessage;
import com.huawei.speedup.connect.impl.NetManager;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.register.impl.BunRegister;
import com.huawei.speedup.register.state.BunRegisterState;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.FormatTransfer;
import com.huawei.speedup.utils.OntTimerTask;
import com.huawei.speedup.utils.RelativeTimer;
import com.huawei.speedup.wapper.JniWapper;

import java.util.Random;

public class BunDeviceBootState implements BunRegisterState, ReqMessageHandler
{
    private static final String TAG = BunDeviceBootState.class.getSimpleName();

    /**
     * Number of timed retries that use the plain interval before getDelayTime switches to a random
     * delay.
     */
    private final int RETRYMAX = 3;

    private String serviceName = null;

    /**
     * Interval in seconds; a -1 reply can overwrite it, and the new value then applies to every
     * later retry, since deactivate does not reset it.
     */
    private int interval = BunRegisterState.DEFAULTINTERVEL;

    /**
     * Incremented each time the retry timer fires; it drives the switch to random delays and is
     * reset to 0 by deactivate.
     */
    private int tryCount = 0;

    private RelativeTimer connectTask;

    private int getRandomNum()
    {
        Random ran = new Random();
        // With interval 60 this gives minTime 60000 and maxTime 180000, so the result falls in
        // [60000, 180000); interval must be positive, since nextInt needs a positive bound.
        int maxTime = interval * BunRegisterState.MILLISECOND * 3;
        int minTime = interval * BunRegisterState.MILLISECOND * 1;
        return ran.nextInt(maxTime - minTime) + minTime;
    }

    private int getDelayTime()
    {
        // tryCount values 0, 1 and 2 wait exactly interval seconds; from 3 on, each wait is
        // random.
        if (RETRYMAX > tryCount)
        {
            return interval * BunRegisterState.MILLISECOND;
        } else
        {
            return getRandomNum();
        }
    }

    private void startTimeTask()
    {
        // Cancels any pending retry first, so only one timed retry is outstanding at a time.
        stopTimeTask();

        connectTask = new RelativeTimer();
        // The delay is computed before the task runs, so it reflects tryCount as it was when the
        // retry was scheduled.
        final int delayTime = getDelayTime();

        connectTask.schedule(new OntTimerTask()
        {
            public void run()
            {
                Log.i(TAG, "BOOT state timeout task  :" + interval + ":" + tryCount + ":" + delayTime);

                clearCache();

                // Stops the count at Integer.MAX_VALUE so it cannot overflow to a negative value.
                if (Integer.MAX_VALUE > tryCount)
                {
                    tryCount++;
                }

                // Re-enters request, which may schedule another timer if the connect fails or the
                // reply is bad.
                request();
            }
        }, delayTime);

        // The WAN IP is refreshed on the singleton each time a retry is scheduled.
        BunRegister.getInstance().setwanIPaddr(JniWapper.getDeviceInternetWANIP());
    }

    private void stopTimeTask()
    {
        if (null != connectTask)
        {
            connectTask.cancel();
            connectTask = null;
        }
    }

    /**
     * 该方法向服务器发送注册信息,注册信息在RegistryBean中
     */
    @Override
    public void request()
    {
        RegistryBean device = new RegistryBean();

        // Address and port come from the singleton, which a -5 reply can update before the next
        // request.
        int port = BunRegister.getInstance().getPort();
        String targetServerAddr = BunRegister.getInstance().getServerAddr();
        device.setRPCMethod(BunRegisterState.BOOT_NAME);

        /* 从配置文件获取服务标识 */
        serviceName = Configuration.getIntance().getValueByConfigName(ConfigConstants.SERVER_NAME);
        // A missing service name or MAC cannot be fixed by retrying, so both go straight to sleep.
        if (!ArrayUtil.isStringValid(serviceName))
        {
            Log.e(TAG, "Get ServiceName failed, GOTO sleep state!");

            jumpToState(BunRegister.O0_SLEEP_STATE);

            return;
        }

        device.setServiceName(serviceName);

        String deviceMAC = JniWapper.getDeviceMAC();
        if (!ArrayUtil.isStringValid(deviceMAC))
        {
            Log.e(TAG, "Get MAC addr failed, goto sleep state!");

            jumpToState(BunRegister.O0_SLEEP_STATE);

            return;
        }

        device.setMAC(deviceMAC);

        //将MAC保存至注册类，重注册时使用
        BunRegister.getInstance().setMAC(deviceMAC);

        // A failed connect is retried after a delay instead of ending in sleep.
        if (!NetManager.getInstance().connect(targetServerAddr, port))
        {
            Log.i(TAG, "failed to get available socket , try again");

            startTimeTask();

            return;
        }

        Gson gson = new Gson();
        String msg = gson.toJson(device);

        // The handler is registered before sending, so reqMessage is in place when the reply is
        // routed.
        registerService();

        NetManager.getInstance().sendMessage(msg.getBytes(), BunRegisterState.TIMEOUT_BOOT);
    }

    @Override
    public void reqMessage(ConnectMessage msg)
    {
        String loginResponseMsg = null;
        Gson readRegistry;

        // A timeout resends at once, with no delay and no tryCount increment.
        if (NetConstants.TCP_RESP_TIMEOUT == msg.getOperCode())
        {
            Log.i(TAG, "TCP IO timeout, so reconnect server");

            request();

            return;
        }

        // Any other op code, or empty content, leads to a delayed retry.
        if (NetConstants.TCP_SUCESS != msg.getOperCode()
            || !ArrayUtil.isByteArrayValid(msg.getMessageContent()))
        {
            Log.i(TAG, "TCP message process Error, so reconnect server");

            reRequest();

            return;
        }

        RegistryBean rsp = null;
        try
        {
            readRegistry = new Gson();
            loginResponseMsg = FormatTransfer.bytesToString(msg.getMessageContent());
            rsp = readRegistry.fromJson(loginResponseMsg, RegistryBean.class);
        } catch (JsonSyntaxException e)
        {
            Log.e(TAG, "Req analyze err.");
            Log.d(TAG, "Throwable trace : ", e);

            reRequest();

            return;
        }

        String req_serverName = rsp.getServiceName();
        // The reply must echo the serviceName that the last request sent; if it is absent or
        // different, the reply is ignored and a retry is scheduled.
        if ((!ArrayUtil.isStringValid(req_serverName))
            || (!req_serverName.equals(serviceName)))
        {
            Log.i(TAG, "Req servicename error with:" + req_serverName);

            reRequest();

            return;
        }

        int iResult = BunRegisterState.RESULT_UNKNOW;
        String str_Result = rsp.getResult();

        try
        {
            iResult = Integer.parseInt(str_Result);
        } catch (Exception e)
        {
            Log.e(TAG, "Get iResult from req message failed:" + str_Result);
        }

        switch (iResult)
        {
            case RESULT_FAILED:
                Log.i(TAG, "Get result:-1 try again!");

                // The server can set a new interval here: "120" makes the next three retries wait
                // 120000 ms and later ones 120000 to 360000 ms; a non-numeric value restores the
                // default of 60.
                String str_interval = rsp.getInterval();
                if (ArrayUtil.isStringValid(str_interval))
                {
                    try
                    {
                        interval = Integer.valueOf(str_interval);
                    } catch (Exception e)
                    {
                        interval = BunRegisterState.DEFAULTINTERVEL;

                        Log.e(TAG, "Get interval config from req message failed:" + str_interval);
                    }
                }

                reRequest();
                break;

            case RESULT_ERRORSERVER:
                Log.i(TAG, "Get result:-2,error service code, GOTO sleep state!");

                jumpToState(BunRegister.O0_SLEEP_STATE);
                break;

            case RESULT_RETRY:
                String newServerName = rsp.getServerIP();

                // With a new server address, the request is resent at once to that server; without
                // one, it falls through to a delayed retry.
                if (ArrayUtil.isStringValid(newServerName))
                {
                    BunRegister.getInstance().setServerAddr(newServerName);

                    Log.i(TAG, "Get result:-5 try again with new ipaddr:" + newServerName);

                    request();
                    return;
                }
                else
                {
                    Log.i(TAG, " Get result:-5 , but failed to get new serverip, try again.");
                }

                reRequest();
                break;

            case RESULT_SUCESS:

                String challengeCode = rsp.getChallengeCode();

                // The challenge code is stored on the singleton, where the register state reads it
                // and hashes it with the service code.
                if (ArrayUtil.isStringValid(challengeCode))
                {
                    BunRegister.getInstance().setChallengeCode(challengeCode);

                    jumpToState(BunRegister.O3_REGISTER_STATE);
                }
                else
                {
                    Log.i(TAG, "Failed to get  valid ChallengeCode, try again!");

                    reRequest();
                }
                break;

            default:
                Log.e(TAG, "Get unknow result:" + iResult + " try again!");

                reRequest();
                break;
        }
    }

    /**
     * All delayed retries go through startTimeTask, so they share the backoff and the single-timer
     * rule.
     */
    private void reRequest()
    {
        startTimeTask();
    }

    private static void clearCache()
    {
        return;
    }

    /**
     * Sets the singleton's current state and then calls register so that state takes over.
     */
    private void jumpToState(BunRegisterState dest)
    {
        BunRegister.getInstance().setState(dest);

        BunRegister.getInstance().register();
    }

    @Override
    public void deactivate()
    {
        // Resetting tryCount makes a later boot attempt start again with fixed delays.
        stopTimeTask();

        tryCount = 0;
    }

    @Override
    public void registerService()
    {
        // The handler key is the class name joined to the default message ID; unregisterService
        // builds the same key, so the two must stay identical.
        String identify = BunDeviceBootState.class.getSimpleName() + ConfigConstants.TCPMSG_SPLIT + ConfigConstants.MESSAGEID_DEFAULT;
        BunActivator.getInstance().registerService(ReqMessageHandler.class, identify, this);
    }

    @Override
    public void unregisterService()
    {
        String identify = BunDeviceBootState.class.getSimpleName() + ConfigConstants.TCPMSG_SPLIT + ConfigConstants.MESSAGEID_DEFAULT;
        BunActivator.getInstance().unregisterService(ReqMessageHandler.class, identify);
    }
}
