/*
 * Base class for handlers that turn a CM request into an HTTP request and relay the HTTP result
 * back to CM. dealwithCMRequest asks the subclass for an HttpConnectMessage via generateURLReq and
 * stamps it with the CM message type and default timeout. It then registers this object as the
 * HTTP return handler under getHead() + "_0" and sends the message through HttpManager.
 * returnMessage later checks the result's status, asks the subclass for a CM response via
 * generateCMRespMsg and sends it through CMManager; every exit path of returnMessage unregisters
 * the handler. Failures along the way are reported to CM as default fail messages.
 */
package com.huawei.speedup.cmnotifystrategy.abshandlers;

import com.huawei.speedup.bean.HttpRequestData;
import com.huawei.speedup.cmconnect.impl.CMConnectMessage;
import com.huawei.speedup.cmconnect.impl.CMManager;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.httpconnect.HttpConstants;
import com.huawei.speedup.httpconnect.HttpRetMessageHandler;
import com.huawei.speedup.httpconnect.impl.HttpConnectMessage;
import com.huawei.speedup.httpconnect.impl.HttpManager;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.FormatTransfer;

import java.io.IOException;
import java.util.Map;

public abstract class AbsCMtoHttpHandler extends AbsCmHandler implements
        HttpRetMessageHandler {

    private static final String TAG = AbsCMtoHttpHandler.class.getSimpleName();

    /**
     * Replaces the base version entirely, so the sequence id in the request content is not read
     * here.
     */
    @Override
    public void dealwithCMRequest(CMConnectMessage msg) {
        if ((null == msg)
                || (!ArrayUtil.isStringValid(msg.getMsgtype()))) {
            this.returnDefaultFailMsgInfo(getHead(), "CM request is empty!");
            return;
        }

        /**
         * Generate URL request
         */
        HttpConnectMessage httpConnectMessage = generateURLReq(msg);

        // combinateMsgToHttp has already sent a fail message when it returns null, so none is sent
        // here.
        if (null == httpConnectMessage) {
            return;
        }

        Log.d(TAG, "before set msg type, type = " + httpConnectMessage.getMsgtype());
        // The CM message type is copied over and the default timeout set after generateURLReq,
        // overriding whatever the subclass put in those fields.
        httpConnectMessage.setMsgtype(msg.getMsgtype());
        Log.d(TAG, "after set msg type, type = " + httpConnectMessage.getMsgtype());
        httpConnectMessage.setTimeOut(HttpConstants.HTTP_TIME_OUT_DEFAULT);
        // Registering before sending means the handler is already in place when the HTTP result is
        // delivered under getHTTPMsgKey.
        registerService();

        HttpManager.getInstance().sendMessage(httpConnectMessage);
    }

    /**
     * Only HTTP_RETURN_SUCESS passes. A timeout and any other code each send a fail message with
     * their own text, and the caller then unregisters.
     */
    protected boolean dealwithHttpConnResult(HttpConnectMessage message) {
        switch (message.getOperCode()) {
        case HttpConstants.HTTP_RETURN_SUCESS:
            return true;
        case HttpConstants.HTTP_RETURN_TIMEOUT:
            Log.i(this.getClass().getSimpleName(), "Http IO timeout");
            returnDefaultFailMsgInfo(getHead(), "Http IO timeout");
            return false;
        default:
            Log.i(this.getClass().getSimpleName(), "HTTP error");
            returnDefaultFailMsgInfo(getHead(), "HTTP error");
            return false;
        }
    }

    @Override
    public void returnMessage(HttpConnectMessage message) {
        // A null message or null content fails before the operation code is checked, so the
        // timeout text is never used for it.
        if ((null == message)
                || (null == message.getMessageContent())) {
            this.returnDefaultFailMsgInfo(getHead(), "HTTP returned empty data!");
            unregisterService();
            return;
        }

        if (!dealwithHttpConnResult(message)) {
            unregisterService();
            return;
        }

        /**
         * Generate CM message
         */
        CMConnectMessage cmRespMessage = generateCMRespMsg(message);

        // A null CM response sends nothing to CM from here; only the handler is unregistered.
        if (null == cmRespMessage) {
            unregisterService();
            return;
        }

        CMManager.getInstance().reciveMessageOppo(cmRespMessage);
        unregisterService();
    }

    /**
     * Generate url request message.
     */
    protected abstract HttpConnectMessage generateURLReq(CMConnectMessage msg);

    /**
     * Generate CM response message.
     */
    protected abstract CMConnectMessage generateCMRespMsg(HttpConnectMessage message);

    /**
     * For a head of "X" the key is "X_0". registerService and unregisterService both use it, so
     * getHead must return the same value between the two calls.
     */
    public String getHTTPMsgKey() {
        return getHead() + "_" + 0;
    }

    public void registerService() {
        BunActivator.registerService(
                HttpRetMessageHandler.class,
                getHTTPMsgKey(), this);

    }

    public void unregisterService() {
        BunActivator.unregisterService(
                HttpRetMessageHandler.class,
                getHTTPMsgKey());
    }
    /**
     * The shortcut overloads pass null for method and properties, and this one also for security
     * type. Any null argument leaves that HttpRequestData field at whatever value it holds by
     * default.
     */
    protected HttpConnectMessage combinateMsgToHttp(
            String urlString,
            Map<String, String> params) {
        return combinateMsgToHttp(urlString, null, null, params, null);
    }
    
    protected HttpConnectMessage combinateMsgToHttp(
            String urlString,
            HttpRequestData.HttpReqType securityCode,
            Map<String, String> params) {
        return combinateMsgToHttp(urlString, null, securityCode, params, null);
    }

    /**
     * Builds an HttpRequestData, serializes it to JSON with FormatTransfer and wraps the JSON in
     * an HttpConnectMessage. The method is always set, even to null, while params, properties and
     * security type are set only when non-null.
     */
    protected HttpConnectMessage combinateMsgToHttp(
            String urlString,
            String method,
            HttpRequestData.HttpReqType securityType,
            Map<String, String> params,
            Map<String, String> properties) {
        HttpRequestData httpRequestData = new HttpRequestData();
        String json = null;
        
        // set url
        httpRequestData.setUrlString(urlString);
        // set http method
        httpRequestData.setMethod(method);
        // set http params
        if (params != null) {
            httpRequestData.setParams(params);
        }
        // set http properties
        if (properties != null) {
            httpRequestData.setProperties(properties);
        }
        
        if (securityType != null) {
            httpRequestData.setSecurityType(securityType);
        }
        try {
            json = FormatTransfer.httpReqDataToJson(httpRequestData);
        } catch (IOException ioe) {
            Log.i(this.getClass().getSimpleName(), "tansfer http request object failed!\nException:"
                    + ioe.getMessage());
        }

        // Covers both a caught IOException, which leaves json null, and a serializer result that
        // ArrayUtil rejects. Either way CM gets a fail message and null is returned.
        if (!ArrayUtil.isStringValid(json)) {
            this.returnDefaultFailMsgInfo(getHead(), "tansfer http request object failed!");
            return null;
        }

        return new HttpConnectMessage(json);
    }

}
