/*
 * Delivers events keyed by CMConstants.CM_NOTIFY_PACKAGE: dealwithEvent turns the JSON string into
 * a NotifyPackageEvent with Gson and calls onNotifyPackage on each registered
 * INotifyPackageListener. Registration goes through addCmListener and removeCmListener, which
 * return false for other listener types. The list is copy-on-write, so iteration needs no lock and
 * sees the listeners that were present when it began.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls;

import com.google.gson.Gson;
import com.huawei.speedup.bean.NotifyPackageEvent;
import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.ICmEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ICmEventListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.INotifyPackageListener;
import com.huawei.speedup.log.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyPackageEventHandler implements ICmEventHandler {
    public static final String TAG = NotifyPackageEventHandler.class.getSimpleName();
    private List<INotifyPackageListener> notifyPkgListeners = new CopyOnWriteArrayList<>();

    @Override
    public String getEventType() {
        return CMConstants.CM_NOTIFY_PACKAGE;
    }

    @Override
    public void dealwithEvent(String jsonStr) {
        if(notifyPkgListeners.isEmpty()) {
            Log.d(TAG, "listener is empty");
            return;
        }
        NotifyPackageEvent event = null;
        try {
            event = new Gson().fromJson(jsonStr, NotifyPackageEvent.class);
        }catch (Exception e){
            Log.d(TAG, "Parse msg content by gson failed");
        }

        if(null == event){
            return;
        }

        // Callbacks run one after another on the caller's thread; an exception from one is not
        // caught here, so the listeners after it miss that event.
        for (INotifyPackageListener listener : notifyPkgListeners) {
            if (null == listener) {
                Log.d(TAG, "listener has been removed");
                continue;
            }
            listener.onNotifyPackage(event);
        }
    }

    @Override
    public boolean addCmListener(ICmEventListener cmListener) {
        if (!(cmListener instanceof INotifyPackageListener)) {
            return false;
        }
        return notifyPkgListeners.add((INotifyPackageListener)cmListener);
    }

    @Override
    public boolean removeCmListener(ICmEventListener cmListener) {
        if (!(cmListener instanceof INotifyPackageListener)) {
            return false;
        }
        // Removes only the first equal entry, so a listener registered twice keeps receiving each
        // event once.
        return notifyPkgListeners.remove(cmListener);
    }
}
