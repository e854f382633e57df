/*
 * Drives the BunRegister state machine from its init state against local registration servers and
 * waits for the state it settles in. Each test resets the register and serves it either a
 * StubCloud started with a service code or a ScriptedCloud whose function answers each request. It
 * then checks the end state and how many Boot or Register requests arrived. The engine starts once
 * for the class, with the CM manager disabled.
 */
package com.huawei.speedup.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.huawei.smarthome.storage.wocloud.TestGateway;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.connect.NetConstants;
import com.huawei.speedup.connect.ReqMessageHandler;
import com.huawei.speedup.connect.impl.ConnectMessage;
import com.huawei.speedup.connect.impl.NetManager;
import com.huawei.speedup.register.impl.BunRegister;
import com.huawei.speedup.register.state.BunRegisterState;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cloud.StubCloud;

/**
 * The register states against Boot and Register answers, from the Init state as the plug-in starts them.
 */
public class RegistrationRulesTest
{
    /**
     * The loopback port that every ScriptedCloud binds and that the probe test connects to
     * directly.
     */
    private static final int CLOUD_PORT = 8800;

    @BeforeClass
    public static void startEngine() throws Exception
    {
        CommonEngine.getInstance().init(TestGateway.start());
        // Disabled before initResources runs.
        CommonEngine.getInstance().enableCMManager(false);
        CommonEngine.getInstance().initResources();
    }

    @Before
    public void resetRegister()
    {
        // Re-initialises the singleton register before every test, so state from the previous test
        // does not carry over.
        BunRegister.getInstance().init();
    }

    @Test
    public void wrongServiceCodeEndsInSleep() throws Exception
    {
        // With a mismatching service code, the register must end in the sleep state.
        StubCloud cloud = TestGateway.startCloud("another service code");
        try
        {
            assertEndsIn(BunRegister.O0_SLEEP_STATE);
        }
        finally
        {
            cloud.stop();
        }
    }

    @Test
    public void bootFailureRetriesAfterTheGivenInterval() throws Exception
    {
        // Only the first Boot gets Result -1 with Interval 1. The register must boot again and go
        // online, making exactly two Boot requests.
        try (ScriptedCloud cloud = new ScriptedCloud(CLOUD_PORT, firstBootGets(request -> result("-1"))))
        {
            assertEndsIn(BunRegister.getInstance().getONLINE_STATE());
            assertEquals(2, cloud.count("Boot"));
        }
    }

    @Test
    public void bootErrorServerEndsInSleep() throws Exception
    {
        // Every request gets Result -2. The register must sleep without ever sending Register.
        try (ScriptedCloud cloud = new ScriptedCloud(CLOUD_PORT, request -> result("-2")))
        {
            assertEndsIn(BunRegister.O0_SLEEP_STATE);
            assertEquals(0, cloud.count("Register"));
        }
    }

    @Test
    public void bootRetryGoesToTheNewServer() throws Exception
    {
        // Result -5 carries a ServerIP, and after the retry the register's server address must be
        // that value.
        final Function<JsonObject, JsonObject> moved = request -> {
            JsonObject answer = result("-5");
            answer.addProperty("ServerIP", "localhost");
            return answer;
        };
        try (ScriptedCloud cloud = new ScriptedCloud(CLOUD_PORT, firstBootGets(moved)))
        {
            assertEndsIn(BunRegister.getInstance().getONLINE_STATE());
            assertEquals("localhost", BunRegister.getInstance().getServerAddr());
        }
    }

    @Test
    public void unansweredBootIsSentAgainAfterTheResponseTimeout() throws Exception
    {
        // The first Boot gets no answer. The wait allows TIMEOUT_BOOT seconds plus ten, converted
        // to milliseconds, because the second Boot goes out only after the response timeout.
        try (ScriptedCloud cloud = new ScriptedCloud(CLOUD_PORT, firstBootGets(request -> null)))
        {
            BunRegister.getInstance().setState(BunRegister.O1_INIT_STATE);
            BunRegister.getInstance().register();
            TestGateway.await("online", () -> BunRegister.getInstance().getState() == BunRegister.getInstance()
                .getONLINE_STATE(), (BunRegisterState.TIMEOUT_BOOT + 10) * 1000L);
            assertEquals(2, cloud.count("Boot"));
        }
    }

    @Test
    public void messageWithTheDefaultTimeoutTimesOutAfterIt() throws Exception
    {
        BunRegister.getInstance().setState(BunRegister.getInstance().getONLINE_STATE());
        // The server never answers, so the only reply can be the one NetManager produces when the
        // response time runs out.
        try (ScriptedCloud cloud = new ScriptedCloud(CLOUD_PORT, request -> null))
        {
            BlockingQueue<ConnectMessage> answers = new LinkedBlockingQueue<ConnectMessage>();
            // The callback key is the RPCMethod and the ID of the probe, joined by an underscore.
            BunActivator.registerService(ReqMessageHandler.class, "Probe_7", answers::add);
            assertTrue(NetManager.getInstance().connect("127.0.0.1", CLOUD_PORT));

            // No timeout is set on this message, so the default applies. The poll below waits
            // SOCKET_TIME_OUT plus five seconds, in milliseconds, to leave room for it.
            NetManager.getInstance().sendMessage(new ConnectMessage("{\"RPCMethod\":\"Probe\",\"ID\":7}".getBytes()));
            ConnectMessage answer = answers.poll(NetConstants.SOCKET_TIME_OUT + 5000, TimeUnit.MILLISECONDS);
            assertEquals(NetConstants.TCP_RESP_TIMEOUT, answer.getOperCode());
        }
    }

    private void assertEndsIn(BunRegisterState state) throws InterruptedException
    {
        // Restarts registration from the init state. The wait then allows ten seconds for the
        // given state object, compared by identity.
        BunRegister.getInstance().setState(BunRegister.O1_INIT_STATE);
        BunRegister.getInstance().register();
        TestGateway.await(state.getClass().getSimpleName(), () -> BunRegister.getInstance().getState() == state, 10000);
    }

    /** the first Boot gets the given answer, later requests succeed */
    private static Function<JsonObject, JsonObject> firstBootGets(final Function<JsonObject, JsonObject> first)
    {
        // One counter is shared by every call of the returned function, across connections, so
        // only the first Boot of the test gets the scripted answer.
        final AtomicInteger boots = new AtomicInteger();
        return request -> {
            // Because of short-circuit evaluation, only Boot requests advance the counter.
            if ("Boot".equals(request.get("RPCMethod").getAsString()) && boots.incrementAndGet() == 1)
            {
                return first.apply(request);
            }
            // Every other request succeeds with Result 0 and a ChallengeCode.
            JsonObject answer = result("0");
            answer.addProperty("ChallengeCode", "c0ffee");
            return answer;
        };
    }

    private static JsonObject result(String result)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", result);
        // Interval 1 keeps retry waits short in these tests.
        answer.addProperty("Interval", "1");
        return answer;
    }
}
