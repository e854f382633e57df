/*
 * Parses the JSON of the event keyed by CMConstants.CM_LAN_DEV_ONLINE into a LanDevOnlineEvent and
 * passes it to every registered ILanDevOnlineListener in registration order. addCmListener and
 * removeCmListener accept only ILanDevOnlineListener instances and return false for any other
 * listener. The list is copy-on-write, so dispatch walks a snapshot, and listeners added or
 * removed during a call take effect from the next event.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls;

import com.google.gson.Gson;
import com.huawei.speedup.bean.LanDevOnlineEvent;
import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.ICmEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ICmEventListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ILanDevOnlineListener;
import com.huawei.speedup.log.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LanDevOnlineEventHandler implements ICmEventHandler {
    public static final String TAG = LanDevOnlineEventHandler.class.getSimpleName();
    private List<ILanDevOnlineListener> lanDevOnlineListeners = new CopyOnWriteArrayList<>();

    @Override
    public String getEventType() {
        return CMConstants.CM_LAN_DEV_ONLINE;
    }

    @Override
    public void dealwithEvent(String jsonStr) {
        // Checked first so that no JSON is parsed while nobody listens.
        if(lanDevOnlineListeners.isEmpty()) {
            Log.d(TAG, "listener is empty");
            return;
        }
        LanDevOnlineEvent event = null;
        try {
            // Malformed JSON throws and is only logged, while null or empty input makes Gson
            // return null; either way event stays null and the method returns.
            event = new Gson().fromJson(jsonStr, LanDevOnlineEvent.class);
        }catch (Exception e){
            Log.d(TAG, "Parse msg content by gson failed");
        }

        if(null == event){
            return;
        }

        for (ILanDevOnlineListener listener : lanDevOnlineListeners) {
            if (null == listener) {
                Log.d(TAG, "listener has been removed");
                continue;
            }
            listener.onLanDevOnline(event);
        }
    }

    @Override
    public boolean addCmListener(ICmEventListener cmListener) {
        if (!(cmListener instanceof ILanDevOnlineListener)) {
            return false;
        }
        return lanDevOnlineListeners.add((ILanDevOnlineListener)cmListener);
    }

    @Override
    public boolean removeCmListener(ICmEventListener cmListener) {
        if (!(cmListener instanceof ILanDevOnlineListener)) {
            return false;
        }
        return lanDevOnlineListeners.remove(cmListener);
    }
}
