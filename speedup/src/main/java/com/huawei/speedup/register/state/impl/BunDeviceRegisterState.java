/*
 * Sends the register message that proves the device knows the service code, then acts on the
 * reply. request reads the service code and name from Configuration and hashes the boot state's
 * challenge code joined with the service code through MD5. It stores that check code on the
 * singleton, registers this object as reply handler and sends the JSON. reqMessage goes online on
 * success, to sleep on -2 and to boot at once on timeout; other failures go back to boot or init
 * after DEFAULTDELAY seconds. The state never resends by itself: each retry is a state change.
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
import com.huawei.speedup.utils.MD5;
import com.huawei.speedup.utils.OntTimerTask;
import com.huawei.speedup.utils.RelativeTimer;

public class BunDeviceRegisterState implements BunRegisterState, ReqMessageHandler
{
    private static final String TAG = BunDeviceRegisterState.class.getSimpleName();

    /**
     * Both fields are reloaded on each request; serverName is the value the reply must echo.
     */
    private String serverCode = null;
    private String serverName = null;

    private RelativeTimer connectTask;

    @Override
    public void request()
    {
        RegistryBean device = new RegistryBean();

        serverCode = Configuration.getIntance().getServiceCode();

        serverName = Configuration.getIntance().getValueByConfigName(ConfigConstants.SERVER_NAME);

        // A missing code or name cannot be fixed by retrying, so both go to sleep.
        if (!ArrayUtil.isStringValid(serverCode))
        {
            Log.i(TAG, "Get serverCode failed, GOTO sleep state!");

            jumpToState(BunRegister.O0_SLEEP_STATE);

            return;
        }

        if(!ArrayUtil.isStringValid(serverName))
        {
            Log.i(TAG, "Get serverName failed, GOTO sleep state!");

            jumpToState(BunRegister.O0_SLEEP_STATE);

            return;
        }

        device.setServiceName(serverName);
        device.setRPCMethod(BunRegisterState.REGISTER_NAME);

        String challengecode = BunRegister.getInstance().getChallengeCode();
        // Without a challenge code there is nothing to hash, so control returns to boot to obtain
        // one.
        if (!ArrayUtil.isStringValid(challengecode))
        {
            Log.i(TAG, "Get changeCode failed, GOTO BOOT state!");

            jumpToState(BunRegister.O2_BOOT_STATE);

            return;
        }

        // Order matters: challenge code first, then service code, e.g. "abc" and "xyz" are hashed
        // as "abcxyz".
        String check_value = challengecode + serverCode;

        // 根据challengeCode 和 serverCode生成checkStr
        String checkStr = MD5.getMD5(check_value);
        device.setCheckServiceCode(checkStr);

        //将checkServcode保存至注册类
        BunRegister.getInstance().setcheckServicecode(checkStr);

        String mac = BunRegister.getInstance().getMAC();

        // MAC is optional here and is set only if the boot state stored a valid one.
        if(ArrayUtil.isStringValid(mac))
        {
            device.setMAC(mac);
        }

        Gson gson = new Gson();

        String loginRequestMsg = gson.toJson(device);
        
        // The handler is registered before sending, so reqMessage is in place when the reply is
        // routed.
        registerService();

        NetManager.getInstance().sendMessage(loginRequestMsg.getBytes(), BunRegisterState.TIMEOUT_BOOT);
    }
    
    @Override
    public void reqMessage(ConnectMessage msg)
    {
        switch(msg.getOperCode())
        {
            // A timeout returns to boot at once, with no delay.
            case NetConstants.TCP_RESP_TIMEOUT:
                Log.i(TAG, "IO timeout, so reconnect server");

                jumpToState(BunRegister.O2_BOOT_STATE);
                break;

            case NetConstants.TCP_SUCESS:

                // Empty content waits DEFAULTDELAY seconds and then returns to boot.
                if (!ArrayUtil.isByteArrayValid(msg.getMessageContent()))
                {
                    startTimeTask(BunRegister.O2_BOOT_STATE);
                    
                    break;
                }

                String loginResponseMsg = null;
                Gson rpcGson = null;
                RegistryBean rsp = null;

                try
                {
                    // Decoded with the platform's default charset.
                    loginResponseMsg = new String(msg.getMessageContent());
                
                    rpcGson = new Gson();
                    rsp = rpcGson.fromJson(loginResponseMsg, RegistryBean.class);
                }
                catch(JsonSyntaxException e)
                {
                    Log.e(TAG, "Req analyze err.");
                    Log.d(TAG, "Throwable trace : ", e);

                    startTimeTask(BunRegister.O2_BOOT_STATE);
                    
                    return;
                }

                String req_serverName = rsp.getServiceName();
                // A reply whose service name is missing or different is ignored and leads back to
                // boot after the delay.
                if ((!ArrayUtil.isStringValid(req_serverName))
                    || (!req_serverName.equals(serverName)))
                {
                    Log.i(TAG, "Req servicename error with:" + req_serverName);
                    
                    startTimeTask(BunRegister.O2_BOOT_STATE);
                    
                    break;
                }

                // Starts as RESULT_UNKNOW, so an unparsable result takes the default branch.
                int iResult = BunRegisterState.RESULT_UNKNOW;
                String str_Result = rsp.getResult();
                try
                {
                    iResult = Integer.parseInt(str_Result);
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Get iResult from req message failed:" + str_Result);
                }
                
                switch(iResult)
                {
                    case RESULT_FAILED:
                        Log.i(TAG, "Get result:-1,try boot again!");
                        
                        startTimeTask(BunRegister.O2_BOOT_STATE);
                        break;
                        
                    case RESULT_ERRORSERVER:
                        Log.i(TAG, "Get result:-2,goto sleep");
                        
                        jumpToState(BunRegister.O0_SLEEP_STATE);
                        break;
                        
                    case RESULT_SUCESS:
                        // The online state comes from a getter on the singleton, not from a named
                        // constant.
                        jumpToState(BunRegister.getInstance().getONLINE_STATE());
                        break;
                        
                    default:
                        Log.e(TAG, "Get unknow result:" + iResult + ", BOOT again!");
                        
                        startTimeTask(BunRegister.O2_BOOT_STATE);
                }

                break;

            // Any other op code restarts from the init state, which checks the WAN IP again.
            default:
                Log.i(TAG, "TCP error, so reconnect server");
                
                startTimeTask(BunRegister.O1_INIT_STATE);                
        }
    }

    private void jumpToState(BunRegisterState dest)
    {
        BunRegister.getInstance().setState(dest);

        BunRegister.getInstance().register();
    }

    @Override
    public void deactivate()
    {
        // Cancelling here stops a scheduled jump from firing after this state has been left.
        stopTimeTask();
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
     * Cancels any earlier jump, then schedules a jump to dest after 30 * 1000 = 30000 ms.
     */
    private void startTimeTask(final BunRegisterState dest)
    {
        stopTimeTask();

        connectTask = new RelativeTimer();
        connectTask.schedule(new OntTimerTask()
        {
            public void run()
            {
                jumpToState(dest);
            }
        }, BunRegisterState.DEFAULTDELAY * BunRegisterState.MILLISECOND);
    }

    @Override
    public void registerService()
    {
        // The handler key is the class name joined to the default message ID; unregisterService
        // must build the identical key.
        String identify = BunDeviceRegisterState.class.getSimpleName() + ConfigConstants.TCPMSG_SPLIT + ConfigConstants.MESSAGEID_DEFAULT;
        BunActivator.getInstance().registerService(ReqMessageHandler.class, identify, this);
    }

    @Override
    public void unregisterService()
    {
        String identify = BunDeviceRegisterState.class.getSimpleName() + ConfigConstants.TCPMSG_SPLIT + ConfigConstants.MESSAGEID_DEFAULT;
        BunActivator.getInstance().unregisterService(ReqMessageHandler.class, identify);
    }
}
