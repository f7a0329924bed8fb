/*
 * Checks that the Network reports and checks agree with the device that RobolectricDevice sets up.
 * The first test compares the reports with this machine's own Ethernet interface, read through the
 * JVM, and with the network that ethernet() makes active. The second test moves from offline to
 * Ethernet with an HttpStandIn running, then stops that server and checks the answers change.
 */
package com.fenvetec.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpStandIn;

/**
 * Job L15: the network reports describe the active interface and the checks answer from the
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void reportsDescribeTheActiveEthernetInterface() throws Exception {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        RobolectricDevice.ethernet();
        // The interface is the host machine's own, so the expected addresses come from this
        // machine. getByName returns null when there is no such interface, and the loop below then
        // throws.
        NetworkInterface eth0 = NetworkInterface.getByName(Network.INTERFACE_ETHERNET);
        String ip = null;
        // When the interface has several IPv4 addresses, the last one listed is kept.
        for (InetAddress address : Collections.list(eth0.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                ip = address.getHostAddress();
            }
        }
        // The MAC is upper-case hex pairs joined by '-'. Bytes 0x00, 0x1A give "00-1A", and the
        // hardware form expected below is "00:1a".
        StringBuilder mac = new StringBuilder();
        for (byte b : eth0.getHardwareAddress()) {
            mac.append(mac.length() == 0 ? "" : "-").append(String.format("%02X", b));
        }

        assertEquals(ip, Network.getAddressIp());
        assertEquals(mac.toString(), Network.getAddressMac());
        assertEquals(mac.toString().toLowerCase().replace('-', ':'), Network.getAddressHardware());
        assertEquals(Network.CONNECTION_ETHERNET, Network.getNetworkConnection());
        assertTrue(Network.getAddress().endsWith("Network Information Active Connected: true\nNetwork Information Active Type Name: ETHERNET"
                + "\nNetwork Interface Active Display Name: eth0\nNetwork Interface Active IP Address: " + ip
                + "\nNetwork Interface Active MAC Address: " + mac));
        assertTrue(Network.getNetworkInformationActive().contains("State: CONNECTED"));
        assertTrue(Network.getNetworkInformationActive().contains("TypeName: ETHERNET"));
        // Type 1 is TYPE_WIFI. The assertions expect a disconnected network of that type beside
        // the Ethernet one, type 9.
        assertTrue(Network.getNetworkInformationAll().contains("State: DISCONNECTED, Subtype: 0, SubtypeName: null, Type: 1,"));
        // The type name ETHERNET appears only because ethernet() sets it on the NetworkInfo.
        assertTrue(Network.getNetworkInformationAll().contains("Type: 9, TypeName: ETHERNET)"));
        assertTrue(Network.getNetworkInformationTypeEthernet().startsWith("Network Information Ethernet\n\nNetworkInfo("));
        assertTrue(Network.getNetworkInformationTypeWifi().contains("State: DISCONNECTED, Subtype: 0, SubtypeName: null, Type: 1,"));
        assertTrue(Network.getNetworkInterfaceActive().contains("HardwareAddress: " + Network.getAddressHardware()));
        assertTrue(Network.getNetworkInterfaceActive().contains("HostAddress: " + ip));
        assertTrue(Network.getNetworkInterfaceNameEthernet().contains("Name: eth0"));
        assertTrue(Network.getNetworkInterfaceAll().contains("Name: lo"));
        // Only the prefix is checked, so any result of the lookup passes.
        assertTrue(Network.hasEthernetManager().startsWith("Activity.getSystemService(\"ethernet\") = "));
    }

    @Test
    public void checksAnswerFromTheDeviceAndTheStandIn() throws Exception {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        // With no active network, the connection reports fall back to CONNECTION_UNCONNECTED.
        RobolectricDevice.offline();
        assertFalse(Network.isConnectedNetwork());
        assertEquals(Network.CONNECTION_UNCONNECTED, Network.getNetworkConnection());
        assertTrue(Network.getNetworkInterfaceActive().endsWith(Network.CONNECTION_UNCONNECTED));
        // Robolectric's device has no ethernet network until ethernet() adds one.
        assertEquals("Network Information Ethernet\n\n" + Network.CONNECTION_UNCONNECTED, Network.getNetworkInformationTypeEthernet());

        RobolectricDevice.ethernet();
        // An empty served folder is enough for all three checks to answer true.
        HttpStandIn standIn = HttpStandIn.proxy(Files.createTempDirectory("standin").toFile());
        assertTrue(Network.isConnectedNetwork());
        assertTrue(Network.isConnectedInternet());
        assertTrue(Network.isConnectedFenvetec());

        standIn.stop();
        // Once the server stops, the internet check answers false, even though the Ethernet
        // network is still active.
        assertFalse(Network.isConnectedInternet());
    }
}
