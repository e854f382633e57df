package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls;

import com.google.gson.Gson;
import com.huawei.speedup.bean.UsbEvent;
import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.ICmEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ICmEventListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.IUsbChangeListener;
import com.huawei.speedup.log.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers events keyed by CMConstants.CM_MSGEM_USBCHANGE: the JSON string is parsed into a
 * UsbEvent, and onUsbChanged is called on each registered IUsbChangeListener. dealwithEvent is
 * synchronized, so two events sent to one handler are handled one after the other, and every
 * callback runs while holding this handler's monitor. addCmListener and removeCmListener take no
 * lock; the copy-on-write list keeps them consistent with a dispatch in progress.
 */
public class UsbChangeEventHandler implements ICmEventHandler {
    public static final String TAG = UsbChangeEventHandler.class.getSimpleName();
    private List<IUsbChangeListener> usbChangeListeners = new CopyOnWriteArrayList<>();


    /**
     * 获取设备上报的事件对应的关键字
     */
    @Override
    public String getEventType() {
        return CMConstants.CM_MSGEM_USBCHANGE;
    }

    /**
     * 处理和关注关键字对应的事件
     */
    @Override
    public synchronized void dealwithEvent(String jsonStr) {
        if(usbChangeListeners.isEmpty()) {
            Log.d(TAG, "listener is empty");
            return;
        }
        UsbEvent event = null;
        try {
            // A parse failure is logged and swallowed; the null check below then drops the event.
            event = new Gson().fromJson(jsonStr, UsbEvent.class);
        }catch (Exception e){
            Log.d(TAG, "Parse msg content by gson failed");
        }

        if(null == event){
            return;
        }

        for (IUsbChangeListener listener : usbChangeListeners) {
            if (null == listener) {
                Log.d(TAG, "listener has been removed");
                continue;
            }
            listener.onUsbChanged(event);
        }
    }

    /**
     * 添加一个事件的监听者
     */
    @Override
    public boolean addCmListener(ICmEventListener cmListener) {
        if (!(cmListener instanceof IUsbChangeListener)) {
            return false;
        }
        // Duplicates are allowed, so the same listener added twice gets each event twice.
        return usbChangeListeners.add((IUsbChangeListener)cmListener);
    }

    /**
     * 移除一个事件的监听者
     */
    @Override
    public boolean removeCmListener(ICmEventListener cmListener) {
        if (!(cmListener instanceof IUsbChangeListener)) {
            return false;
        }
        return usbChangeListeners.remove(cmListener);
    }
}
