/*
 * Sends queued requests over HTTP or HTTPS and turns each outcome into a reply message for the
 * handler thread. It blocks on the shared queue's send queue and parses each message's content
 * into HttpRequestData, which picks the requester class and POST or GET. A response, a socket
 * timeout or any other failure each puts a reply with the request's id and type on the received
 * queue, carrying operation code 0, 70001 or 70002. It loops until cancel clears the flag and
 * interrupts the blocking take.
 */
package com.huawei.speedup.httpconnect.impl;

import com.huawei.speedup.bean.HttpRequestData;
import com.huawei.speedup.http.HttpRequester;
import com.huawei.speedup.http.HttpRespons;
import com.huawei.speedup.http.ssl.HttpsRequester;
import com.huawei.speedup.httpconnect.HttpConstants;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.FormatTransfer;

import java.net.SocketTimeoutException;

/**
 http message sender
 */
public class HttpMsgSender extends Thread
{
    // The logging tag of this class
    private static final String TAG = HttpMsgSender.class.getSimpleName();
    private volatile boolean flag = true;

    /**
     * constructor
     */
    public HttpMsgSender()
    {
        this.flag = true;
    }

    public void run()
    {
        HttpMessageQueue queue = HttpMessageQueue.getInstance();
        
        // These are declared outside the loop so the catch blocks can address their reply to the
        // message that failed; they are set right after take.
        String msgType = null;
        int msgId = 0;
        
        while (flag)
        {
            try
            {
                HttpConnectMessage msg = queue.getSendMessage();
                msgType = msg.getMsgtype();
                Log.d(TAG,"msg type from send http msg = " + msgType);
                msgId = msg.getMsgID();
                // This check only gates the content log; the request is sent either way.
                if (null != msg && flag)
                {
                    Log.d(TAG, "Send msg to server content:"
                            + msg.getMessageContent());
                }

                HttpRequester httpRequester = null;
                HttpRespons response = null;
                // A content string that does not parse ends in the generic catch below, which
                // queues a process-error reply.
                HttpRequestData reqData = FormatTransfer.jsonToHttpReqData(msg.getMessageContent());
                
                if (reqData.getSecurityType() == HttpRequestData.HttpReqType.Https ) {
                    httpRequester = new HttpsRequester();
                    Log.i(TAG, "initilized HttpsRequester object");
                } else {
                    httpRequester = new HttpRequester();
                    Log.i(TAG, "initilized HttpRequester object");
                }
                
                // The message's own timeout is passed on; it defaults to HTTP_TIME_OUT_DEFAULT, 10
                // * 1000 = 10000.
                httpRequester.setTimeout(msg.getTimeOut());
                Log.i(TAG, reqData.getUrlString());
                Log.i(TAG, reqData.getMethod().toString());
                Log.i(TAG, reqData.getParams().toString());
                // Any method other than POST is sent as GET.
                if (reqData.getMethod() == HttpRequestData.HttpAccessMethod.POST ) {
                    response = httpRequester.sendPost(reqData.getUrlString(), reqData.getParams() , reqData.getProperties());
                } else {
                    response = httpRequester.sendGet(reqData.getUrlString(), reqData.getParams(), reqData.getProperties());
                }
                
                // With no response, no reply is queued, so no handler is called for this request.
                if (null == response)
                {
                    // no response, nothing to return
                } else {
                    // The reply reuses the request's id and type so the handler thread's key
                    // matches the waiting handler; its timeout is left at the default.
                    HttpConnectMessage retMsg = new HttpConnectMessage(msgId, msgType);
                    retMsg.setOperCode(HttpConstants.HTTP_RETURN_SUCESS);
                    retMsg.setMessageContent(response.getContent());
                    Log.d(TAG, "http~ result:" + response.getContent());
                    Log.d(TAG, "add http return msg");
                    Log.d(TAG, "returnMsg content:" + retMsg.getMessageContent());
                    Log.d(TAG, "returnMsg msg id:" + retMsg.getMsgID());
                    Log.d(TAG, "returnMsg msg type:" + retMsg.getMsgtype());
                    Log.d(TAG, "returnMsg msg op code:" + retMsg.getOperCode());
                    Log.d(TAG, "returnMsg msg time out:" + retMsg.getTimeOut());
                    HttpMessageQueue.getInstance().addReciveMessage(retMsg);
                }

            }
            catch (SocketTimeoutException e)
            {
                // This catch must come before the generic Exception catch because it is the
                // narrower type. The timeout reply carries code 70001 and no content.
                Log.e(TAG, "Http Messge Send Timeout");
                Log.d(TAG, "Throwable trace : ", e);
                HttpConnectMessage retMsg = new HttpConnectMessage(msgId, msgType);

                retMsg.setOperCode(HttpConstants.HTTP_RETURN_TIMEOUT);
                queue.addReciveMessage(retMsg);

            }
            catch (InterruptedException e)
            {

                // Reached when cancel interrupts the take; no reply is queued and the loop
                // rechecks the flag.
                Log.e(TAG, "TCPMsgSender Interrupted ");
                Log.d(TAG, "Throwable trace : ", e);

            }
            catch (Exception e)
            {
                Log.e(TAG, "send message process error. ");
                Log.d(TAG, "Throwable trace : ", e);

                // Any other failure, such as a parse or request error, queues a reply with code
                // 70002 and no content.
                HttpConnectMessage retMsg = new HttpConnectMessage(msgId, msgType);
                retMsg.setOperCode(HttpConstants.HTTP_RETURN_PORCESS_ERR);
                queue.addReciveMessage(retMsg);
            }
        }
    }

    /**
     * stop server
     */
    public synchronized void cancel()
    {
        // The flag is cleared before the interrupt, so the woken loop exits rather than taking
        // another message.
        this.flag = false;
        try{
            this.interrupt();
        }
        catch(SecurityException e)
        {
            Log.i(TAG,"cancel() fail");
            Log.d(TAG, "Throwable trace : ", e);
        }
    }
}
