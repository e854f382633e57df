/*
 * Turns one configuration message into a blocking request and reply over the reverse channel.
 * SetMsgProcess wraps the text in a CMConnectMessage. sendCMMesg registers this object as the
 * reply handler under the key "<type>_<id>" and queues the message through CMManager. The caller
 * then waits on this object's monitor. Meanwhile the reply thread calls returnMessage, which
 * stores the reply in receiveMsg, drops the registration, clears mWaitflag and wakes the waiter.
 * receiveMsg, mWaitflag and count hold the state of a single pending request.
 */
package com.huawei.speedup.cmconnect.impl;

import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmconnect.CMRetMessageOppoHandler;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.configure.Configuration;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.FormatTransfer;

import org.osgi.framework.BundleContext;

// 网关接收到网管配置消息回调注册入口
public class BunSetMsgConfig implements CMRetMessageOppoHandler {
    /**
     * tag值
     */
    private static final String TAG = BunSetMsgConfig.class.getSimpleName();

    /**
     * 最大等待次数
     */
    private static final int MAX_WAIT_COUNT = 6;

    /**
     * 每次等待时长（毫秒）
     */
    private static final int WAIT_SLEEP_TIME = 5 * 1000;

    /**
     * 是否等待标志位
     */
    private boolean mWaitflag;

    /**
     * 等待尝试计数
     */
    private int count = 0;

    /**
     * 网关返回的消息
     */
    private CMConnectMessage receiveMsg = null;

    /**
     * Registers this object as a framework service under the BunSetMsgConfig class name, with no
     * properties, as soon as CMManager.init creates it.
     */
    public BunSetMsgConfig(BundleContext context) {
        context.registerService(BunSetMsgConfig.class.getName(), this, null);
    }

    /**
     * 设置网关配置处理流程，按照同步方式等待返回结果
     *
     * @param msg 设置参数
     * @return 返回参数
     */
    public String SetMsgProcess(String msg) {
        String tmpSwitch;
        String headType;
        Log.d(TAG, "recive a message from ont, msg content:" + msg);

        // Empty input gets a generated failure reply of type NO_TYPE at once, and nothing is
        // queued.
        if (!ArrayUtil.isStringValid(msg)) {
            String failedMsg = "receive message is empty";
            return CMConnectMessage
                    .generateFailedCMMsg("NO_TYPE", CMConstants.DEFAULT_FAIL_CODE, failedMsg)
                    .getMessageContent();
        }
        headType = getHeadType(msg);
        // A message with neither an Event nor a CmdType value can be a debug command. When the
        // configured debug switch is on and the switch key is present, "TRUE" attaches the console
        // log handler, any other value removes it, and the input is echoed back. Otherwise the
        // message is sent like any other.
        if (null == headType) {
            String debugSwitch = Configuration.getIntance().getValueByConfigName(ConfigConstants.DEBUGSWITCH,
                    ConfigConstants.SWITCH_FALSE);

            tmpSwitch = FormatTransfer.getStringFromJson(msg, CMConstants.CM_CFG_SWITCH);
            if (debugSwitch.equals(ConfigConstants.SWITCH_TRUE)) {
                if (tmpSwitch != null) {
                    if (tmpSwitch.equals("TRUE")) {
                        Log.appendConsoleHandler();
                    } else {
                        Log.removeConsoleHandler();
                    }

                    return msg;
                }
            }
        }
        receiveMsg = null;

        // The one-argument constructor leaves the ID at 0, so the reply key is "<type>_0".
        final CMConnectMessage reqMsg = new CMConnectMessage(msg);
        reqMsg.setTimeOut(WAIT_SLEEP_TIME);

        //等待通知
        count = 0;
        // The flag is raised before sending so a reply that arrives before the loop starts is not
        // lost. In that case returnMessage has already cleared the flag, and no wait happens.
        mWaitflag = true;

        // False means the queue refused the message, for example as a duplicate of one still
        // queued. The registration has then already been undone.
        if (!sendCMMesg(reqMsg)) {
            String failedMsg = "illegal message!";
            return CMConnectMessage.generateFailedCMMsg(reqMsg.getMsgtype(),
                    CMConstants.DEFAULT_FAIL_CODE, failedMsg).getMessageContent();
        }

        StringBuilder errInfoBuilder = new StringBuilder();
        // Every wakeup, whether from notifyAll or a timeout, counts as one attempt. The wait
        // therefore lasts at most 6 × 5000 ms = 30 s and ends early once mWaitflag is cleared.
        synchronized (this) {
            /*
             * 定时唤醒检查是否已收到返回值，最多等待MAX_WAIT_COUNT次
             */
            while (mWaitflag && count < MAX_WAIT_COUNT) {
                try {
                    wait(WAIT_SLEEP_TIME);
                    Log.d(TAG, "wait time out");
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                    Thread.currentThread().interrupt();
                    break;
                } finally {
                    ++count;
                }
            }
        }

        if (null == receiveMsg) {
            Log.d(TAG, "ret Msg is null");

            errInfoBuilder.append(CMConstants.ERROR_RECEIVER);
            errInfoBuilder.append(CMConstants.CM_MSGEM_EVENT);
            errInfoBuilder.append(":");
            errInfoBuilder.append(headType);

            Log.e(TAG, errInfoBuilder.toString());
            return CMConnectMessage
                    .generateFailedCMMsg(reqMsg.getMsgtype(), CMConstants.DEFAULT_FAIL_CODE,
                            "message proccess timeout")
                    .getMessageContent();
        }

        Log.d(TAG, "receiveMsg is " + receiveMsg.getMessageContent());
        // Generated replies, failure ones included, carry CM_RETURN_SUCESS, and their outcome is
        // in the JSON status field. Other codes, such as CM_RETURN_TIMEOUT from the queue's timer,
        // take the error branch below.
        if (CMConstants.CM_RETURN_SUCESS == receiveMsg.getOperCode()) {
            Log.d(TAG, "headType = " + headType + ";msg type:" + receiveMsg.getMsgtype());
            if ((headType != null) && (receiveMsg.getMsgtype() != null)) {
                if (!headType.equals(receiveMsg.getMsgtype())) {
                    errInfoBuilder.append(CMConstants.ERROR_EVENT_TYPE);
                    errInfoBuilder.append(CMConstants.CM_MSGEM_EVENT);
                    errInfoBuilder.append(":");
                    errInfoBuilder.append(headType);
                    errInfoBuilder.append("receive event type:");
                    errInfoBuilder.append(receiveMsg.getMsgtype());

                    Log.e(TAG, errInfoBuilder.toString());
                    return receiveMsg.getMessageContent();
                }

                Log.d(TAG, "SetMsgProcess process success, event:" + headType);
            } else {
                Log.d(TAG, "headType or receiveMsg.getMsgtype() is null");
            }

            return receiveMsg.getMessageContent();
        }

        Log.d(TAG, "MSG handle failed");
        errInfoBuilder.append(CMConstants.ERROR_PROCESS);
        errInfoBuilder.append("Error:");
        errInfoBuilder.append(receiveMsg.getOperCode());
        errInfoBuilder.append(CMConstants.CM_MSGEM_EVENT);
        errInfoBuilder.append(":");
        errInfoBuilder.append(headType);
        Log.e(TAG, errInfoBuilder.toString());

        return receiveMsg.getMessageContent();
    }

    /**
     * Uses the same lookup order as CMConnectMessage: the Event value wins and CmdType is the
     * fallback. Null means neither key holds a valid string.
     */
    private String getHeadType(String msg) {
        String ret = FormatTransfer.getStringFromJson(msg, CMConstants.CM_MSGEM_EVENT);
        if (ArrayUtil.isStringValid(ret)) {
            return ret;
        }

        ret = FormatTransfer.getStringFromJson(msg, CMConstants.CM_MSGEM_CMDTYPE);
        if (ArrayUtil.isStringValid(ret)) {
            return ret;
        }

        Log.e(TAG, CMConstants.ERROR_FORMAT);
        return null;
    }

    @Override
    public void returnMessage(CMConnectMessage revMsg) {
        // A null reply still wakes the waiter but leaves receiveMsg unset, so SetMsgProcess
        // reports a timeout.
        if (null != revMsg) {
            receiveMsg = revMsg;
            BunActivator.unregisterService(CMRetMessageOppoHandler.class,
                    getCMMsgKey(receiveMsg));
        }

        synchronized (this) {
            mWaitflag = false;
            Log.d(TAG, "mWaitflag value setted to false");
            // 唤醒等待返回结果的线程
            notifyAll();
        }
    }

    public boolean sendCMMesg(CMConnectMessage reqMsg) {
        Log.d(TAG, "Register, msg type " + reqMsg.getMsgtype());

        // The handler is registered before the message is queued so the reply thread can find it
        // even if the answer comes back at once.
        BunActivator.registerService(CMRetMessageOppoHandler.class, getCMMsgKey(reqMsg), this);

        boolean sendRet = CMManager.getInstance().sendMessageOppo(reqMsg);
        if (!sendRet) {
            BunActivator.unregisterService(CMRetMessageOppoHandler.class, getCMMsgKey(reqMsg));
        }
        return sendRet;
    }

    /**
     * This "<type>_<id>" format must match the keys that CMMsgOppoHandler and CMMsgOppoSender
     * build. A null type gives "null_<id>".
     */
    private String getCMMsgKey(CMConnectMessage cmMesg) {
        String key = cmMesg.getMsgtype() + "_" + cmMesg.getMsgID();
        return key;
    }

}
