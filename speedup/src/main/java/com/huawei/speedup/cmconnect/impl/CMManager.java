/*
 * A single eagerly created instance that starts the reverse sender and reply threads, registers
 * BunSetMsgConfig, and forwards send and receive calls to the CMMessageQueue singleton. Nothing
 * drains the reverse queues until init has started those threads; release stops them and tears the
 * rest down.
 */
package com.huawei.speedup.cmconnect.impl;

import com.huawei.speedup.cmconnect.CMConnector;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.CmEventCenter;
import com.huawei.speedup.log.Log;

import org.osgi.framework.BundleContext;

public class CMManager implements CMConnector {
    private static final String TAG = CMManager.class.getSimpleName();

    /**
     * 消息Id
     */
    private int messageId = 0;

    private static CMManager mInstance = new CMManager();

    private CMMsgOppoSender mOppoSender;

    private CMMsgOppoHandler mOppoMsgHandler;

    // WAN口状态变化监听
    private WanStateChangeHandler wanChange;

    private BunSetMsgConfig cmInst = null;

    public static CMManager getInstance() {
        return mInstance;
    }

    // 获取消息ID，并且在使用时递增
    public synchronized int getMessageId() {
        if (Integer.MAX_VALUE <= messageId || 0 > messageId) {
            messageId = 0;
        }
        ++messageId;

        return messageId;
    }



    private CMManager() {

    }

    public synchronized boolean init(BundleContext context) {
        Log.i(TAG, "CMManager init... ");

        boolean initResult = false;

        // 释放已有资源
        release();

        // The release just above stops threads and clears queues left by an earlier init. It also
        // drops the queue singleton, so the threads started here read a fresh queue.
        try {
            /*
             * CM消息发送队列
             */
            mOppoSender = new CMMsgOppoSender();
            mOppoSender.start();

            /*
             * CM消息回调队列
             */
            mOppoMsgHandler = new CMMsgOppoHandler();
            mOppoMsgHandler.start();

            /*
             * 注册CM回调
             */
            Log.d(TAG, "regist BunSetMsgConfig... ");
            cmInst = new BunSetMsgConfig(context);
            Log.d(TAG, "regist BunSetMsgConfig sucess~~! ");

            wanChange = new WanStateChangeHandler();
            CmEventCenter.getInstance().init();

            initResult = true;

            Log.i(TAG, "CMManager init Successed ");
        } catch (Exception e) {
            Log.e(TAG, "CMManager init  failed ");
            Log.d(TAG, "Throwable trace : ", e);
            // 异常时释放资源
            release();
        }

        return initResult;
    }

    @Override
    public void sendMessage(CMConnectMessage message) {
        CMMessageQueue.getInstance().addSendMessage(message);
    }

    @Override
    public boolean sendMessageOppo(CMConnectMessage message) {
        // False covers null and duplicate messages; BunSetMsgConfig relies on it to undo its
        // handler registration.
        return CMMessageQueue.getInstance().addSendMessageOppo(message);
    }

    @Override
    public void reciveMessageOppo(CMConnectMessage message) {
        CMMessageQueue.getInstance().addReciveMessageOppo(message);
    }

    @Override
    public synchronized void release() {
        Log.i(TAG, "Configuration admin service  released... ");

        // The queue is emptied and its singleton set to null before the threads are cancelled.
        CMMessageQueue.getInstance().release();

        if (null != mOppoSender) {
            mOppoSender.cancel();
            mOppoSender = null;
        }

        if (null != mOppoMsgHandler) {
            mOppoMsgHandler.cancel();
            mOppoMsgHandler = null;
        }

        if (null != cmInst) {
            cmInst = null;
        }

        if (null != this.wanChange) {
            this.wanChange.release();
            this.wanChange = null;
        }

        CmEventCenter.getInstance().release();
    }
}
