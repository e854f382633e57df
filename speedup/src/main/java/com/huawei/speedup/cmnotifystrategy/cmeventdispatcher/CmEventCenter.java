/*
 * Dispatches CM event notifications to lazily created event handlers and acknowledges each event
 * back to CM. init registers the single instance as the CM request handler for five event keys.
 * registerCmListener finds a listener's interface, creates the matching handler class from
 * CmHandlerListenerMgr on first use, and adds the listener to it. requestMessage reads the event
 * name from the message JSON, passes the content to the first handler whose event type matches,
 * and then sends a success message for that event. release drops all handlers along with their
 * listeners and removes the key registrations.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher;

import com.google.gson.stream.JsonWriter;
import com.huawei.speedup.cmconnect.CMConstants;
import com.huawei.speedup.cmconnect.CMReqMessageOppoHandler;
import com.huawei.speedup.cmconnect.impl.CMConnectMessage;
import com.huawei.speedup.cmconnect.impl.CMManager;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.ICmEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ICmEventListener;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.FormatTransfer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CmEventCenter implements CMReqMessageOppoHandler {

    private static final String TAG = CmEventCenter.class.getSimpleName();
    /**
     * Keyed by listener interface, with one handler per interface. An entry exists only after a
     * listener of that type was registered, and it stays after its last listener is removed.
     */
    private Map<Class<? extends ICmEventListener>, ICmEventHandler> cmEventHandlers =
            new HashMap<Class<? extends ICmEventListener>, ICmEventHandler>();
    /**
     * These are the keys under which init and release register this instance;
     * WanStateChangeHandler uses the same WAN IP key.
     */
    private static final String[] EVENT_KEY_ARR = {
            // USB message from control message
            "USB_DEV_ACTION_0",
            // LAN message from control message
            "LAN_DEV_ONLINE_0",
            // WLAN message from control message
            "WLAN_DEV_ONLINE_0",
            // WAN IP message from control message
            "WAN_IP_CHANGE_0",
            // notify package message from control message
            "NOTIFY_PACKAGE_0"};

    /**
     * @return The instance of this class.
     */
    public static CmEventCenter getInstance() {
        // The instance is created when CmEventCenterHolder is first loaded, which the JVM does
        // once.
        return CmEventCenterHolder.instance;
    }

    /**
     * Singleton.
     */
    private CmEventCenter() {
    }

    /**
     * Initialization. Must be called before other operations.
     */
    public void init() {
        // Must run before events can reach requestMessage. Listeners can be registered earlier,
        // since registration only touches cmEventHandlers.
        for (int i = 0; i < EVENT_KEY_ARR.length; i++) {
            BunActivator.registerService(
                    CMReqMessageOppoHandler.class,
                    EVENT_KEY_ARR[i],
                    this);
        }
    }

    @Override
    public void requestMessage(CMConnectMessage msg) {
        if ((null == msg) || (null == msg.getMessageContent())) {
            return;
        }

        String msgContent = msg.getMessageContent();
        String event = FormatTransfer.getStringFromJson(msgContent,
                CMConstants.CM_MSGEM_EVENT);
        Log.d(TAG, "Event head is " + (null == event ? "<Empty>" : event));
        // Content without an event field gets no reply at all, unlike an event that has no
        // matching handler.
        if (null == event) {
            return;
        }
        // distribute event to related handler
        for (ICmEventHandler handler : cmEventHandlers.values()) {
            if (event.equals(handler.getEventType())) {
                Log.d(TAG, "Get matched handler");
                // The success reply below is sent whether or not a handler matched, for example
                // for an event whose listener type was never registered.
                handler.dealwithEvent(msg.getMessageContent());
                break;
            }
        }
        // return corresponding success event to prevlayer
        CMManager.getInstance()
                .reciveMessageOppo(
                        generateSuccessEventMsg(event));
    }

    /**
     * Generate generic success message.
     * 
     * @param event
     *            event id in EventType
     * @return CM message
     */
    public CMConnectMessage generateSuccessEventMsg(String event) {
        // Produces a two-field JSON object using field names from CMConstants: for event "E" the
        // event field holds "E" and the status field holds "0".
        StringWriter writer = new StringWriter();
        JsonWriter jsonJw = new JsonWriter(writer);
        try {
            jsonJw.beginObject();
            jsonJw.name(CMConstants.CM_MSGEM_EVENT).value(event);
            jsonJw.name(CMConstants.CM_MSGEM_STATUS).value("0");
            jsonJw.endObject();
        } catch (IOException e) {
            // A StringWriter does not throw IOException on writes, so this catch is not expected
            // to run.
            e.printStackTrace();
        }
        CMConnectMessage msg = new CMConnectMessage(writer.toString());
        msg.setOperCode(CMConstants.CM_RETURN_SUCESS);
        return msg;
    }

    /**
     * Uninitialization.
     */
    public void release() {
        // Clearing drops every registered listener, so listeners must be registered again after
        // release.
        cmEventHandlers.clear();
        for (int i = 0; i < EVENT_KEY_ARR.length; i++) {
            BunActivator.unregisterService(
                    CMReqMessageOppoHandler.class,
                    EVENT_KEY_ARR[i]);
        }
    }

    /**
     * Register CM listener.
     * 
     * @param cl
     *            CM listener.
     * @return true if register successfully, else return false.
     * 
     */
    public boolean registerCmListener(ICmEventListener cl) {
        if (cl == null) {
            return false;
        }

        // The key is the listener interface, not the concrete class, so several implementations of
        // the same interface share one handler.
        Class<? extends ICmEventListener> cKey = getKeyClass(cl);
        if (null == cKey) {
            return false;
        }
        
        if (!cmEventHandlers.containsKey(cKey)) {
            // Only interfaces mapped in CmHandlerListenerMgr are accepted.
            if (!CmHandlerListenerMgr.containsListener(cKey)) {
                // Cannot find the event key
                return false;
            }
            ICmEventHandler handler = null;
            try {
                // Reflective creation needs an accessible no-argument constructor on the handler
                // class. Failures are logged and reported as false, and nothing is put in the map.
                handler = CmHandlerListenerMgr.getHandler(cKey)
                        .newInstance();
            } catch (InstantiationException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            }
            if (handler != null) {
                // The handler is stored before the listener is added, so it stays in the map even
                // if addCmListener returns false.
                cmEventHandlers.put(cKey, handler);
                return handler.addCmListener(cl);
            } else {
                return false;
            }
        } else {
            return cmEventHandlers.get(cKey).addCmListener(cl);
        }

    }

    /**
     * Remove CM listener
     * 
     * @param cl
     *            CM listener
     * @return true if remove successfully, else return false.
     */
    public boolean removeCmListener(ICmEventListener cl) {
        if (cl == null) {
            return false;
        }
        
        Class<? extends ICmEventListener> cKey = getKeyClass(cl);
        if (null == cKey) {
            return false;
        }

        // Removal never creates a handler and never removes an emptied one from the map.
        if (cmEventHandlers.containsKey(cKey)) {
            return cmEventHandlers.get(cKey).removeCmListener(cl);
        } else {
            return false;
        }
    }

    /**
     * @param cl
     *            ICmEventListener
     * @return Sub-interface of CM event listener
     * @throws ClassCastException
     *             Class cast exception
     */
    private static Class<? extends ICmEventListener> getKeyClass(
            ICmEventListener cl) throws ClassCastException {
        // Checks the interfaces the class declares directly, then those of each superclass, and
        // returns the first one assignable to ICmEventListener. A class implementing
        // IWanIpChangeListener yields IWanIpChangeListener.class. A class implementing an
        // interface that extends IWanIpChangeListener yields that interface instead, which
        // CmHandlerListenerMgr does not map.
        Class<? extends ICmEventListener> key = cl.getClass();
        while (key != null) {
            Class<?>[] interfaces = key.getInterfaces();
            if (interfaces != null && interfaces.length > 0) {
                for (Class<?> clazz : interfaces) {
                    if (ICmEventListener.class.isAssignableFrom(clazz)) {
                        // 如果是CmEventListener的子类，作为key。
                        @SuppressWarnings("unchecked")
                        Class<? extends ICmEventListener> newKey = 
                                (Class<? extends ICmEventListener>) clazz;
                        return newKey;
                    }
                }
            }
            // getSuperclass returns null past Object, which ends the loop so the method returns
            // null.
            key = (Class<? extends ICmEventListener>) key.getSuperclass();
        }
        return null;
    }

    private static class CmEventCenterHolder {
        private static CmEventCenter instance = new CmEventCenter();
    }
}
