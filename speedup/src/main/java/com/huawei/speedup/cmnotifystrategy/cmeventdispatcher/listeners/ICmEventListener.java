package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners;

/**
 * 所有事件监听者的基类
 */
public interface ICmEventListener {
}
