/*
 * Runs a JDK HttpServer on a loopback port chosen by the system, with an echo path, a slow echo
 * path and a path that answers 500. HttpConnectMessages are sent through HttpManager, and each
 * answer is collected from an HttpRetMessageHandler service registered under the message type and
 * ID. The echo reply reports the method, query, body and X-Test header, so the assertions show
 * that parameters go in the query for GET and in the body for POST. A further test sends a CM
 * command through AbsCMtoHttpHandler, which answers it over HTTP.
 */
package com.huawei.speedup.httpconnect;

import static org.junit.Assert.assertEquals;

import com.huawei.smarthome.storage.wocloud.TestGateway;
import com.huawei.speedup.bean.HttpRequestData;
import com.huawei.speedup.cmconnect.impl.BunSetMsgConfig;
import com.huawei.speedup.cmconnect.impl.CMConnectMessage;
import com.huawei.speedup.cmnotifystrategy.abshandlers.AbsCMtoHttpHandler;
import com.huawei.speedup.cmnotifystrategy.cmhanderdispatcher.AbsCmDispatchHander;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.httpconnect.impl.HttpConnectMessage;
import com.huawei.speedup.httpconnect.impl.HttpManager;
import com.huawei.speedup.utils.FormatTransfer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * HTTP messages through HttpManager to a local HTTP server, and a CM command answered over HTTP.
 */
public class HttpMessagingTest
{
    /**
     * Set once the server is up; it includes the port the system picked.
     */
    private static String baseUrl;

    private static BunSetMsgConfig gateway;

    @BeforeClass
    public static void startHttpManager() throws Exception
    {
        // Port 0 asks the system for a free port, and backlog 0 means the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", HttpMessagingTest::echo);
        // Sleeps two seconds before echoing, which is longer than the 300 ms timeout used against
        // this path. An interrupt ends the sleep early and keeps the interrupt flag set.
        server.createContext("/slow", exchange -> {
            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            echo(exchange);
        });
        server.createContext("/fail", exchange -> {
            // Length -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        BundleContext context = TestGateway.start();
        CommonEngine.getInstance().init(context);
        CommonEngine.getInstance().initResources();
        gateway = (BunSetMsgConfig)context.getService(context.getServiceReference(BunSetMsgConfig.class.getName()));
    }

    /** answers "method query body header" */
    private static void echo(HttpExchange exchange) throws IOException
    {
        // Fields are joined by single spaces. An empty body therefore shows as two spaces in a
        // row, and a missing query or header shows as null. For example, GET with a=1 gives "GET
        // a=1  yes", while POST gives "POST null a=1 yes".
        String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
            + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " "
            + exchange.getRequestHeaders().getFirst("X-Test");
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    public void getAndPostAnswersReachTheHandlerOfTypeAndId() throws Exception
    {
        assertEquals("GET a=1  yes", send("GET", "/echo", 1, 10000).getMessageContent());
        assertEquals("POST null a=1 yes", send("POST", "/echo", 2, 10000).getMessageContent());
        // ID 5 is given an earlier https URL first, and the answer must still come from the local
        // server.
        assertEquals("GET a=1  yes", send("GET", "/echo", 5, 10000, "https://127.0.0.1/before").getMessageContent());
    }

    @Test
    public void timeoutAndErrorGiveTheirCodes() throws Exception
    {
        // The slow path against a 300 ms timeout gives HTTP_RETURN_TIMEOUT, and the 500 path gives
        // HTTP_RETURN_PORCESS_ERR.
        assertEquals(HttpConstants.HTTP_RETURN_TIMEOUT, send("GET", "/slow", 3, 300).getOperCode());
        assertEquals(HttpConstants.HTTP_RETURN_PORCESS_ERR, send("GET", "/fail", 4, 10000).getOperCode());
    }

    @Test
    public void cmCommandIsAnsweredThroughHttp()
    {
        // Built inside this test, so HTTP_CMD is routed only once this test has run.
        new AbsCmDispatchHander()
        {
            @Override
            public void regNameHandlerPairs()
            {
                appendNameHandlerPair("HTTP_CMD", EchoOverHttp.class);
            }
        };

        // The body shows GET, query q=1, an empty request body, and null for X-Test, which this
        // request does not set.
        assertEquals("{\"CmdType\":\"HTTP_CMD\",\"Status\":\"0\",\"Body\":\"GET q=1  null\"}",
            gateway.SetMsgProcess("{\"CmdType\":\"HTTP_CMD\"}"));
    }

    /** the request goes to the earlier URLs first, as a reused one does */
    private static HttpConnectMessage send(String method, String path, int id, int timeout, String... earlierUrls)
        throws Exception
    {
        HttpRequestData data = new HttpRequestData();
        for (String url : earlierUrls)
        {
            // The last setUrlString call, with the local server address, gives the URL the answer
            // is expected from.
            data.setUrlString(url);
        }
        data.setUrlString(baseUrl + path);
        data.setMethod(method);
        data.setParams(Collections.singletonMap("a", "1"));
        data.setProperties(Collections.singletonMap("X-Test", "yes"));
        // The request data travels as JSON in the message content.
        HttpConnectMessage msg = new HttpConnectMessage(FormatTransfer.httpReqDataToJson(data));
        msg.setMsgtype("ECHO");
        msg.setMsgID(id);
        msg.setTimeOut(timeout);
        BlockingQueue<HttpConnectMessage> answers = new LinkedBlockingQueue<HttpConnectMessage>();
        // The callback key is the message type, an underscore and the ID, for example ECHO_1. Each
        // call uses its own ID, so answers from different tests stay apart.
        BunActivator.registerService(HttpRetMessageHandler.class, "ECHO_" + id, answers::add);

        HttpManager.getInstance().sendMessage(msg);
        // Returns null if no answer arrives within 10 seconds.
        return answers.poll(10, TimeUnit.SECONDS);
    }

    public static class EchoOverHttp extends AbsCMtoHttpHandler
    {
        @Override
        protected HttpConnectMessage generateURLReq(CMConnectMessage msg)
        {
            // Builds the request from the echo URL and the query parameter q=1; the incoming CM
            // message is not used.
            return combinateMsgToHttp(baseUrl + "/echo", Collections.singletonMap("q", "1"));
        }

        @Override
        protected CMConnectMessage generateCMRespMsg(HttpConnectMessage message)
        {
            // The HTTP answer text becomes the Body field of the reply that SetMsgProcess returns.
            return new CMConnectMessage("{\"CmdType\":\"HTTP_CMD\",\"Status\":\"0\",\"Body\":\""
                + message.getMessageContent() + "\"}");
        }

        @Override
        protected String getHead()
        {
            return "HTTP_CMD";
        }
    }
}
