/*
 * Drives the CM channel end to end. JSON strings go in through SetMsgProcess of the
 * BunSetMsgConfig service taken from the test framework. The tests check the JSON returned, the
 * listeners notified, the register state changed, and the replies CMManager hands to
 * CMRetMessageOppoHandler services. The framework, engine and command routing are set up once for
 * the class. Register, event center and engine are singletons, so state one test leaves behind is
 * visible to the others.
 */
package com.huawei.speedup.cmconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.huawei.smarthome.storage.wocloud.TestGateway;
import com.huawei.speedup.bean.LanDevOnlineEvent;
import com.huawei.speedup.bean.NotifyPackageEvent;
import com.huawei.speedup.bean.UsbEvent;
import com.huawei.speedup.bean.WirelessOnlineEvent;
import com.huawei.speedup.cmconnect.impl.BunSetMsgConfig;
import com.huawei.speedup.cmconnect.impl.CMConnectMessage;
import com.huawei.speedup.cmconnect.impl.CMManager;
import com.huawei.speedup.cmnotifystrategy.abshandlers.AbsCmHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.CmEventCenter;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ICmEventListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ILanDevOnlineListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.INotifyPackageListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.IUsbChangeListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.IWirelessOnlineListener;
import com.huawei.speedup.cmnotifystrategy.cmhanderdispatcher.AbsCmDispatchHander;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.configure.Configuration;
import com.huawei.speedup.register.impl.BunRegister;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.ConsoleHandler;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * CM messages as the gateway sends them: to SetMsgProcess of the BunSetMsgConfig service.
 */
public class CmChannelTest
{
    /**
     * The entry point for gateway messages, shared by every test.
     */
    private static BunSetMsgConfig gateway;

    @BeforeClass
    public static void startCmManager() throws Exception
    {
        BundleContext context = TestGateway.start();
        CommonEngine.getInstance().init(context);
        CommonEngine.getInstance().initResources();
        gateway = (BunSetMsgConfig)context.getService(context.getServiceReference(BunSetMsgConfig.class.getName()));
        // The dispatcher instance is not kept; the tests rely on constructing it to route the
        // three command names to the nested handler classes.
        new AbsCmDispatchHander()
        {
            @Override
            public void regNameHandlerPairs()
            {
                appendNameHandlerPair("TEST_CMD", EchoHandler.class);
                appendNameHandlerPair("SILENT_CMD", SilentHandler.class);
                appendNameHandlerPair("FAILING_CMD", FailingHandler.class);
            }
        };
    }

    @Test
    public void wanIpChangeRestartsRegistrationOnlyForANewAddress()
    {
        BunRegister register = BunRegister.getInstance();
        // The register is forced online with a known address, so the first message reports an
        // unchanged WAN address.
        register.setState(register.getONLINE_STATE());
        register.setwanIPaddr("192.0.2.1");

        gateway.SetMsgProcess("{\"Event\":\"WAN_IP_CHANGE\",\"IpAddr\":\"192.0.2.1\"}");
        // The same address must leave the very ONLINE object in place.
        assertSame(register.getONLINE_STATE(), register.getState());

        gateway.SetMsgProcess("{\"Event\":\"WAN_IP_CHANGE\",\"IpAddr\":\"192.0.2.2\"}");
        // A new address must move the register out of ONLINE. The stored address is then expected
        // to be the gateway.wan.ip value given to the framework, not the address carried in the
        // message.
        assertNotSame(register.getONLINE_STATE(), register.getState());
        assertEquals(TestGateway.WAN_IP, register.getwanIPaddr());
    }

    @Test
    public void eventsReachTheListenersOfTheirInterface()
    {
        final List<Object> events = new CopyOnWriteArrayList<Object>();
        CmEventCenter center = CmEventCenter.getInstance();
        // Each lambda is cast to one listener interface so the event center can tell which event
        // kind it wants; typed listeners are accepted and return true.
        assertTrue(center.registerCmListener((IUsbChangeListener)event -> events.add(event.getDevName())));
        assertTrue(center.registerCmListener((IWirelessOnlineListener)event -> events.add(event.getMacAddr())));
        assertTrue(center.registerCmListener((ILanDevOnlineListener)event -> events.add(event.getMacAddr())));
        assertTrue(center.registerCmListener((INotifyPackageListener)event -> events.add(event.getRuleID())));
        // A bare ICmEventListener with no event-specific sub-interface is refused.
        assertFalse(center.registerCmListener(new ICmEventListener() {}));

        // Each event answers with its own Event name and Status 0.
        assertEquals("{\"Event\":\"USB_DEV_ACTION\",\"Status\":\"0\"}",
            gateway.SetMsgProcess("{\"Event\":\"USB_DEV_ACTION\",\"DevName\":\"disk1\"}"));
        assertEquals("{\"Event\":\"WLAN_DEV_ONLINE\",\"Status\":\"0\"}",
            gateway.SetMsgProcess("{\"Event\":\"WLAN_DEV_ONLINE\",\"MacAddr\":\"wlan-mac\"}"));
        assertEquals("{\"Event\":\"LAN_DEV_ONLINE\",\"Status\":\"0\"}",
            gateway.SetMsgProcess("{\"Event\":\"LAN_DEV_ONLINE\",\"MacAddr\":\"lan-mac\"}"));
        assertEquals("{\"Event\":\"NOTIFY_PACKAGE\",\"Status\":\"0\"}",
            gateway.SetMsgProcess("{\"Event\":\"NOTIFY_PACKAGE\",\"RuleID\":5}"));
        // The list is read with no waiting, so each listener must already have run by the time its
        // SetMsgProcess call returns, in message order.
        assertEquals(Arrays.asList("disk1", "wlan-mac", "lan-mac", 5), events);
    }

    @Test
    public void cmdTypeGoesToItsRegisteredHandlerOrTheDefaultFailure()
    {
        // A known CmdType goes to EchoHandler, and the reply keeps the request's SequenceId.
        assertEquals("{\"CmdType\":\"TEST_CMD\",\"SequenceId\":\"7\",\"Status\":\"0\"}",
            gateway.SetMsgProcess("{\"CmdType\":\"TEST_CMD\",\"SequenceId\":\"7\"}"));
        // An unknown CmdType gets Status 1 and a FailReason naming the command.
        assertEquals("{\"CmdType\":\"OTHER_CMD\",\"SequenceId\":\"8\",\"Status\":\"1\","
            + "\"FailReason\":\"The command OTHER_CMD does not recognized\"}",
            gateway.SetMsgProcess("{\"CmdType\":\"OTHER_CMD\",\"SequenceId\":\"8\"}"));
        // An empty message gets CmdType NO_TYPE and no SequenceId.
        assertEquals("{\"CmdType\":\"NO_TYPE\",\"Status\":\"1\",\"FailReason\":\"receive message is empty\"}",
            gateway.SetMsgProcess(""));
    }

    @Test
    public void commandTimesOutToItsCallbackOnlyWhenItsTimeoutIsSet() throws Exception
    {
        BlockingQueue<CMConnectMessage> replies = new LinkedBlockingQueue<CMConnectMessage>();
        // Reply callbacks are registered under the command name plus "_0", the key the replies are
        // expected to be delivered to.
        BunActivator.registerService(CMRetMessageOppoHandler.class, "SILENT_CMD_0", replies::add);
        BunActivator.registerService(CMRetMessageOppoHandler.class, "TEST_CMD_0", replies::add);
        try
        {
            CMConnectMessage silent = new CMConnectMessage("{\"CmdType\":\"SILENT_CMD\"}");
            // SilentHandler sends no answer, so with a timeout set, the only reply that can arrive
            // for SILENT_CMD is the timeout one.
            silent.setTimeOut(1);
            assertTrue(CMManager.getInstance().sendMessageOppo(silent));
            // TEST_CMD has no timeout set, and EchoHandler answers it.
            assertTrue(CMManager.getInstance().sendMessageOppo(new CMConnectMessage("{\"CmdType\":\"TEST_CMD\"}")));

            // The TEST_CMD answer is expected first, before the silent command's timeout fires.
            // Each poll returns null if 10 seconds pass, which makes the following getMsgtype
            // throw.
            CMConnectMessage answer = replies.poll(10, TimeUnit.SECONDS);
            assertEquals("TEST_CMD", answer.getMsgtype());
            assertEquals(0, answer.getOperCode());
            CMConnectMessage timeout = replies.poll(10, TimeUnit.SECONDS);
            assertEquals("SILENT_CMD", timeout.getMsgtype());
            // The timeout reply carries operCode 80001.
            assertEquals(80001, timeout.getOperCode());
        }
        finally
        {
            // Unregistering in finally keeps these callbacks out of later tests, even when an
            // assertion fails.
            BunActivator.unregisterService(CMRetMessageOppoHandler.class, "SILENT_CMD_0");
            BunActivator.unregisterService(CMRetMessageOppoHandler.class, "TEST_CMD_0");
        }
    }

    @Test
    public void failingCommandHandlerOrReplyCallbackLeavesTheChannelWorking()
    {
        CMConnectMessage failing = new CMConnectMessage("{\"CmdType\":\"FAILING_CMD\"}");
        failing.setTimeOut(30);
        assertTrue(CMManager.getInstance().sendMessageOppo(failing));
        // This callback throws. It is registered under FAILING_REPLY_0 so that the Event message
        // passed directly to reciveMessageOppo below reaches it.
        BunActivator.registerService(CMRetMessageOppoHandler.class, "FAILING_REPLY_0", reply -> {
            throw new IllegalStateException("callback failed");
        });
        CMManager.getInstance().reciveMessageOppo(new CMConnectMessage("{\"Event\":\"FAILING_REPLY\"}"));

        // After both the throwing handler and the throwing callback, a TEST_CMD round trip must
        // still give its normal answer.
        assertEquals("{\"CmdType\":\"TEST_CMD\",\"SequenceId\":\"9\",\"Status\":\"0\"}",
            gateway.SetMsgProcess("{\"CmdType\":\"TEST_CMD\",\"SequenceId\":\"9\"}"));
    }

    @Test
    public void cfgSwitchTurnsTheConsoleLogOnAndOff()
    {
        // debugSwitch is turned on before the CfgSwitch commands are sent.
        Configuration.getIntance().setValueByConfigName("debugSwitch", "true");
        Logger logger = Logger.getLogger("com.huawei.smarthome.storage.wocloud");

        // TRUE echoes the command back and leaves a ConsoleHandler on the package logger.
        assertEquals("{\"CfgSwitch\":\"TRUE\"}", gateway.SetMsgProcess("{\"CfgSwitch\":\"TRUE\"}"));
        assertTrue(Arrays.stream(logger.getHandlers()).anyMatch(h -> h instanceof ConsoleHandler));

        gateway.SetMsgProcess("{\"CfgSwitch\":\"FALSE\"}");
        // FALSE must remove every ConsoleHandler from that logger.
        assertFalse(Arrays.stream(logger.getHandlers()).anyMatch(h -> h instanceof ConsoleHandler));
    }

    /**
     * Overrides only getHead. The timeout test expects no answer from it other than the timeout
     * reply.
     */
    public static class SilentHandler extends AbsCmHandler
    {
        @Override
        protected String getHead()
        {
            return "SILENT_CMD";
        }
    }

    /**
     * Throws from dealwithCMRequest, so the tests can check that a handler failure does not stop
     * the channel.
     */
    public static class FailingHandler extends AbsCmHandler
    {
        @Override
        public void dealwithCMRequest(CMConnectMessage msg)
        {
            throw new IllegalStateException("handler failed");
        }

        @Override
        protected String getHead()
        {
            return "FAILING_CMD";
        }
    }

    public static class EchoHandler extends AbsCmHandler
    {
        @Override
        public void dealwithCMRequest(CMConnectMessage msg)
        {
            // returnDefaultSuccessMsgWithSequenceId takes no message, so the base call comes first
            // to give it the request. The reply then carries the request's CmdType and SequenceId
            // with Status 0.
            super.dealwithCMRequest(msg);
            returnDefaultSuccessMsgWithSequenceId();
        }

        @Override
        protected String getHead()
        {
            return "TEST_CMD";
        }
    }
}
