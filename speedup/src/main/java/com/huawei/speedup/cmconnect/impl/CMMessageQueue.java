/*
 * Buffers channel traffic in two directions, forward and reverse ("Oppo"). Each direction has a
 * send queue, a receive queue and a map of pending timers keyed by type and then by ID. Taking a
 * message from a send queue arms a timer for it. If no reply with the same type and ID reaches the
 * matching receive queue in time, the timer adds a timeout message there, so the consumer gets
 * either the reply or a timeout. Send queues drop duplicates, and the timer maps are guarded by
 * the instance monitor.
 */
package com.huawei.speedup.cmconnect.impl;

import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.OntTimerTask;
import com.huawei.speedup.utils.RelativeTimer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 网关通道数据队列，通道为双向通道，因此应当均有一个发送队列和接收队列
 *
 */
public class CMMessageQueue {

    /**
     * tag值
     */
    private static final String TAG = CMMessageQueue.class.getSimpleName();

    /**
     * 前向发送队列
     */
    private BlockingQueue<CMConnectMessage> sendQueue =
            new LinkedBlockingQueue<CMConnectMessage>();

    /**
     * 前向接收队列
     */
    private BlockingQueue<CMConnectMessage> receivedQueue =
            new LinkedBlockingQueue<CMConnectMessage>();

    /**
     * 前向发送定时器
     */
    private Map<String, Map<Integer, OntTimerTask>> waitingQueue;

    /**
     * 反向发送队列
     */
    private BlockingQueue<CMConnectMessage> sendQueueOppo =
            new LinkedBlockingQueue<CMConnectMessage>();

    /**
     * 反向接收队列
     */
    private BlockingQueue<CMConnectMessage> receivedQueueOppo =
            new LinkedBlockingQueue<CMConnectMessage>();

    /**
     * 反向发送定时器
     */
    private Map<String, Map<Integer, OntTimerTask>> waitingQueueOppo;

    /**
     * 队列实例
     */
    private static volatile CMMessageQueue queue;

    /**
     * 相对定时器
     */
    private RelativeTimer relativeTimer;

    private CMMessageQueue() {
        waitingQueue = new HashMap<String, Map<Integer, OntTimerTask>>();
        waitingQueueOppo = new HashMap<String, Map<Integer, OntTimerTask>>();
        relativeTimer = new RelativeTimer();
    }

    /**
     * Uses double-checked creation; queue is volatile, so a thread that sees it non-null also sees
     * its fields. After release nulls it, the next call builds a new instance.
     */
    public static CMMessageQueue getInstance() {
        if (null == queue) {
            synchronized (CMMessageQueue.class) {
                if (null == queue) {
                    queue = new CMMessageQueue();
                }
            }
        }

        return queue;
    }

    /**
     * 前向添加发送消息
     *
     * @param cmMsg 消息实体
     */
    public void addSendMessage(CMConnectMessage cmMsg) {
        if (null == cmMsg) {
            return;
        }

        // A linear scan with CMConnectMessage.equals: a message with the same ID and content as
        // one still queued is ignored. Messages lacking a type or content never count as
        // duplicates.
        boolean isDuplicatedMsg = false;
        for (CMConnectMessage msg : sendQueue) {
            if (msg.equals(cmMsg)) {
                isDuplicatedMsg = true;
                break;
            }
        }

        if (!isDuplicatedMsg) {
            sendQueue.offer(cmMsg);
        }
    }

    /**
     * 反向发送消息添加
     *
     * @param cmMsg 消息实体
     * @return 消息是否已加入队列
     */
    public boolean addSendMessageOppo(CMConnectMessage cmMsg) {
        if (null == cmMsg) {
            return false;
        }

        boolean isDuplicatedMsg = false;
        for (CMConnectMessage msg : sendQueueOppo) {
            if (msg.equals(cmMsg)) {
                isDuplicatedMsg = true;
                break;
            }
        }

        if (!isDuplicatedMsg) {
            sendQueueOppo.offer((cmMsg));
            return true;
        }
        return false;
    }

    /**
     * 前向获取发送消息
     *
     * @return 消息实体
     * @throws InterruptedException 队列中无数据时阻塞
     */
    public CMConnectMessage getSendMessage()
            throws InterruptedException {
        // This blocks until a message exists. Its timeout starts when it is taken for sending, not
        // when it was queued.
        CMConnectMessage msg = sendQueue.take();
        addWaitingMessage(msg);
        return msg;
    }

    /**
     * 反向获取发送消息
     *
     * @return 消息实体
     */
    public CMConnectMessage getSendMessageOppo()
            throws InterruptedException {
        CMConnectMessage msg = sendQueueOppo.take();
        addWaitingMessageOppo(msg);
        return msg;
    }

    /**
     * 前向插入接收队列数据
     *
     * @param cmMsg 消息实体
     */
    public void addReciveMessage(CMConnectMessage cmMsg) {
        if (null != cmMsg) {
            // The timer is cancelled before enqueueing, so a reply that beats its deadline causes
            // no extra timeout message.
            checkWaitingMessage(cmMsg);
            receivedQueue.offer(cmMsg);
        }
    }

    /**
     * 反向插入接收队列数据
     *
     * @param cmMsg 消息实体
     */
    public void addReciveMessageOppo(CMConnectMessage cmMsg) {
        if (null != cmMsg) {
            checkWaitingMessageOppo(cmMsg);
            receivedQueueOppo.offer(cmMsg);
        }
    }

    /**
     * 前向获取接收队列
     *
     * @return 消息实体
     * @throws InterruptedException 队列中无数据时阻塞
     */
    public CMConnectMessage getReceivedMessage()
            throws InterruptedException {
        return receivedQueue.take();
    }

    /**
     * 反向获取接收队列
     *
     * @return 消息实体
     * @throws InterruptedException 队列中无数据时阻塞
     */
    public CMConnectMessage getReceivedMessageOppo()
            throws InterruptedException {
        return receivedQueueOppo.take();
    }

    /**
     * 前向超时等待
     *
     * @param cmMsg 消息实体
     */
    private synchronized void addWaitingMessage(CMConnectMessage cmMsg) {
        if (null == cmMsg) {
            return;
        }

        final String msgType = cmMsg.getMsgtype();
        final int msgID = cmMsg.getMsgID();

        /* 旧的等待超时定时任务，取消处理 */
        if (waitingQueue.containsKey(msgType)) {
            // Sending again with the same type and ID replaces the timer, cancelling the old one,
            // so only the latest send can time out.
            if (waitingQueue.get(msgType).containsKey(msgID)) {
                waitingQueue.get(msgType).get(msgID).cancel();
                waitingQueue.get(msgType).remove(msgID);
            }
        }

        /* 添加超时检查 */
        OntTimerTask timerTask = new OntTimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread. The message it builds has no content, the request's
                // type and ID, and CM_RETURN_TIMEOUT. Passing it through addReciveMessage also
                // removes this task from the map.
                CMConnectMessage timeOutMsg = new CMConnectMessage(msgID, msgType);
                timeOutMsg.setOperCode(CMConstants.CM_RETURN_TIMEOUT);

                addReciveMessage(timeOutMsg);
            }
        };

        // The timeout is widened to long before scaling, so the default Integer.MAX_VALUE cannot
        // overflow the multiplication.
        relativeTimer.schedule(timerTask, (long) cmMsg.getTimeOut() * CMConstants.MILLISECOND);

        // The per-type inner map is created on first use; HashMap also accepts a null type as the
        // key.
        waitingQueue.computeIfAbsent(msgType, type -> new HashMap<Integer, OntTimerTask>()).put(msgID, timerTask);
    }

    /**
     * 反向超时等待
     *
     * @param cmMsg 消息实体
     */
    private synchronized void addWaitingMessageOppo(CMConnectMessage cmMsg) {
        Log.d(TAG, "addWaitingMessageOppo:" + cmMsg);
        if (null == cmMsg) {
            return;
        }

        final String msgType = cmMsg.getMsgtype();
        final int msgID = cmMsg.getMsgID();

        /* 旧的等待超时定时任务，取消处理 */
        if (waitingQueueOppo.containsKey(msgType)) {
            if (waitingQueueOppo.get(msgType).containsKey(msgID)) {
                waitingQueueOppo.get(msgType).get(msgID).cancel();
                waitingQueueOppo.get(msgType).remove(msgID);
            }
        }

        /* 添加超时检查 */
        OntTimerTask timerTask = new OntTimerTask() {
            @Override
            public void run() {
                CMConnectMessage timeOutMsg = new CMConnectMessage(msgID, msgType);
                timeOutMsg.setOperCode(CMConstants.CM_RETURN_TIMEOUT);

                addReciveMessageOppo(timeOutMsg);
            }
        };

        relativeTimer.schedule(timerTask, (long) cmMsg.getTimeOut() * CMConstants.MILLISECOND);

        waitingQueueOppo.computeIfAbsent(msgType, type -> new HashMap<Integer, OntTimerTask>()).put(msgID, timerTask);
    }

    /**
     * 取消前向的超时等待
     *
     * @param cmMsg 消息实体
     */
    private synchronized void checkWaitingMessage(CMConnectMessage cmMsg) {
        // Runs for every received message, including a timer's own timeout message, which clears
        // that timer's entry. A message with no pending entry changes nothing.
        String msgType = cmMsg.getMsgtype();
        int msgId = cmMsg.getMsgID();

        if (waitingQueue.containsKey(msgType)) {
            if (waitingQueue.get(msgType).containsKey(msgId)) {
                waitingQueue.get(msgType).get(msgId).cancel();
                waitingQueue.get(msgType).remove(msgId);
            }
        }
    }

    /**
     * 取消反向的超时等待
     *
     * @param cmMsg 消息实体
     */
    private synchronized void checkWaitingMessageOppo(CMConnectMessage cmMsg) {
        String msgType = cmMsg.getMsgtype();
        int msgId = cmMsg.getMsgID();

        if (waitingQueueOppo.containsKey(msgType)) {
            if (waitingQueueOppo.get(msgType).containsKey(msgId)) {
                waitingQueueOppo.get(msgType).get(msgId).cancel();
                waitingQueueOppo.get(msgType).remove(msgId);
            }
        }
    }

    /**
     * 释放队列资源
     */
    public synchronized void release() {
        // Acts on the static instance rather than on this, then sets it to null. A failure while
        // cancelling or clearing is logged, and the singleton is dropped anyway.
        if (null != queue) {
            try {
                queue.relativeTimer.cancel();

                queue.waitingQueue.clear();
                queue.sendQueue.clear();
                queue.receivedQueue.clear();
                queue.receivedQueueOppo.clear();
                queue.sendQueueOppo.clear();
            } catch (Exception e) {
                Log.e(TAG, "release fail");
                Log.d(TAG, "Throwable trace : ", e);
            }

            queue = null;
        }
    }
}
