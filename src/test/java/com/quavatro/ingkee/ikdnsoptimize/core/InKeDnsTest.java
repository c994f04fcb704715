package com.quavatro.ingkee.ikdnsoptimize.core;

import static org.junit.Assert.assertEquals;

import com.wellara.luban.launcher.LBLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InKeDnsTest {

    private static String first(String host) throws Exception {
        List<InetAddress> addresses = new InKeDns().lookup(host);
        return addresses.get(0).getHostAddress();
    }

    @Test
    public void thePingedIpsComeFirstIpv6WithinItsLeewayUnlessSwitchedOff() throws Exception {
        LBLauncher.getInstance().setAuthStatus(true); // the app's start holds DNS optimizing back until the user consents
        AppPingHelper ping = AppPingHelper.getInstance();
        ping.getHostIpv4Records().put("localhost", new IPCost("10.0.0.1", 100));
        ping.getHostIpv6Records().put("localhost", new IPCost("fd00::1", 120));
        List<InetAddress> addresses = new InKeDns().lookup("localhost");
        assertEquals("fd00:0:0:0:0:0:0:1", addresses.get(0).getHostAddress());
        assertEquals("10.0.0.1", addresses.get(1).getHostAddress());
        // the system's answer follows
        assertEquals(true, addresses.size() > 2);

        ping.getHostIpv6Records().put("localhost", new IPCost("fd00::1", 200));
        assertEquals("10.0.0.1", first("localhost"));
        InKeDns.setIpv6First(false);
        ping.getHostIpv6Records().put("localhost", new IPCost("fd00::1", 120));
        assertEquals("10.0.0.1", first("localhost"));
        ping.getHostIpv6Records().put("localhost", new IPCost("fd00::1", 90));
        assertEquals("fd00:0:0:0:0:0:0:1", first("localhost"));
        InKeDns.setIpv6First(true);

        DnsConfigHelper.getInstance().setEnable(false);
        assertEquals(InetAddress.getByName("localhost").getHostAddress(), first("localhost"));
        DnsConfigHelper.getInstance().setEnable(true);
    }
}
