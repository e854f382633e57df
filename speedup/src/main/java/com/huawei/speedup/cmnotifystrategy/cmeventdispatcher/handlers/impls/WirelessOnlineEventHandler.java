/*
 * Handles the event keyed by CMConstants.CM_MSGEM_WIRELESSONLINE: dealwithEvent turns its JSON
 * into a WirelessOnlineEvent and passes it to onWirelessDeviceOnline of each registered
 * IWirelessOnlineListener. addCmListener and removeCmListener filter by type and return false for
 * other listeners. The copy-on-write list lets dispatch run without locking while registrations
 * change.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls;

import com.google.gson.Gson;
import com.huawei.speedup.bean.WirelessOnlineEvent;
import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.ICmEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ICmEventListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.IWirelessOnlineListener;
import com.huawei.speedup.log.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WirelessOnlineEventHandler implements ICmEventHandler {
    public static final String TAG = WirelessOnlineEventHandler.class.getSimpleName();
    private List<IWirelessOnlineListener> wirelessOnlineListeners = new CopyOnWriteArrayList<>();

    @Override
    public String getEventType() {
        return CMConstants.CM_MSGEM_WIRELESSONLINE;
    }

    @Override
    public void dealwithEvent(String jsonStr) {
        // Returning here avoids parsing when no listener is registered; nothing is logged.
        if(wirelessOnlineListeners.isEmpty()){
            return;
        }
        WirelessOnlineEvent event = null;
        try {
            // Any exception from parsing is caught and logged, so a bad payload never reaches the
            // listeners.
            event = new Gson().fromJson(jsonStr, WirelessOnlineEvent.class);
        }catch (Exception e){
            Log.d(TAG, "Parse msg content by gson failed");
        }

        if(null == event){
            return;
        }

        for(IWirelessOnlineListener listener : wirelessOnlineListeners){
            if(null == listener){
                continue;
            }
            listener.onWirelessDeviceOnline(event);
        }
    }

    @Override
    public boolean addCmListener(ICmEventListener cmListener) {
        if(!(cmListener instanceof IWirelessOnlineListener)){
            return false;
        }
        // CopyOnWriteArrayList.add always returns true, so a listener of the right type is
        // reported as added even if it is already present.
        return wirelessOnlineListeners.add((IWirelessOnlineListener)cmListener);
    }

    @Override
    public boolean removeCmListener(ICmEventListener cmListener) {
        if(!(cmListener instanceof IWirelessOnlineListener)){
            return false;
        }
        return wirelessOnlineListeners.remove(cmListener);
    }
}
