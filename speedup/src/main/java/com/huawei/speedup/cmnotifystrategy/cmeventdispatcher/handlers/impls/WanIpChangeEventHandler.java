/*
 * Parses the JSON of the event keyed by CMConstants.CM_MSGEM_WANSTATECHANGE into a WanIpChange and
 * calls onWanIpChanged on each registered IWanIpChangeListener in the order the listeners were
 * added. Only IWanIpChangeListener instances can be added or removed; any other listener gets
 * false and leaves the list unchanged. Listeners may change during a dispatch without error,
 * because the copy-on-write list is iterated from a snapshot.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls;

import com.google.gson.Gson;
import com.huawei.speedup.bean.WanIpChange;
import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.ICmEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ICmEventListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.IWanIpChangeListener;
import com.huawei.speedup.log.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WanIpChangeEventHandler implements ICmEventHandler {
    public static final String TAG = WanIpChangeEventHandler.class.getSimpleName();
    private List<IWanIpChangeListener> wanIpChangeListeners = new CopyOnWriteArrayList<>();
    @Override
    public String getEventType() {
        return CMConstants.CM_MSGEM_WANSTATECHANGE;
    }

    @Override
    public void dealwithEvent(String jsonStr) {
        // With no listeners the method returns here, and nothing is logged.
        if(wanIpChangeListeners.isEmpty()){
            return;
        }
        WanIpChange event = null;
        try {
            // A null or empty string makes Gson return null rather than throw.
            event = new Gson().fromJson(jsonStr, WanIpChange.class);
        }catch (Exception e){
            Log.d(TAG, "Parse msg content by gson failed");
        }

        if(null == event){
            return;
        }

        for(IWanIpChangeListener listener : wanIpChangeListeners){
            if(null == listener){
                continue;
            }
            listener.onWanIpChanged(event);
        }
    }

    @Override
    public boolean addCmListener(ICmEventListener cmListener) {
        if(!(cmListener instanceof IWanIpChangeListener)){
            return false;
        }
        return wanIpChangeListeners.add((IWanIpChangeListener)cmListener);
    }

    @Override
    public boolean removeCmListener(ICmEventListener cmListener) {
        if(!(cmListener instanceof IWanIpChangeListener)){
            return false;
        }
        // Also returns false when the listener was never registered.
        return wanIpChangeListeners.remove(cmListener);
    }


}
