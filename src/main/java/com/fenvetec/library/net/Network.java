/*
 * Gathers facts about the device's networks and interfaces as readable text, and tests whether the
 * network, the internet or a host can be reached. The active network comes from the
 * ConnectivityManager that Global provides; its type picks a fixed interface name, eth0 or wlan0,
 * which NetworkInterface then looks up for IP and hardware addresses. Several lookups have a
 * private twin that takes a boolean: with simple set it returns the raw NetworkInfo or
 * NetworkInterface, possibly null, and without it a titled text block. The text forms are built by
 * packing getter results into a sorted TreeMap and printing it with toStringObject. Host checks
 * run on a separate executor thread and are waited on with a timeout.
 */
package com.fenvetec.library.net;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Global;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.text.WordUtils;

public class Network
{
    /**
     * The connection names are section titles in the reports, and for Ethernet and Wifi they also
     * equal the capitalized type names getNetworkConnection returns; Unconnected is printed
     * wherever no network or interface is found.
     */
    public static final String CONNECTION_ETHERNET = "Ethernet";
    public static final String CONNECTION_UNCONNECTED = "Unconnected";
    public static final String CONNECTION_WIFI = "Wifi";
    /**
     * Interfaces are looked up by exactly these names, so a device that names its interfaces
     * otherwise reports no interface.
     */
    public static final String INTERFACE_ETHERNET = "eth0";
    public static final String INTERFACE_WIFI = "wlan0";
    private static final String HOST_FENVETEC_INFO = "library-host.example";
    private static final String HOST_GOOGLE_DNS_1 = "8.8.8.8";
    private static final String HOST_GOOGLE_DNS_2 = "8.8.4.4";
    private static final String HOST_GOOGLE_WEB = "google.com";
    /**
     * Exit code of the ping process that counts as a reply.
     */
    private static final int NORMAL = 0;
    private static final int TIMEOUT = 4; // seconds to wait for a host check

    // Get Addresses
    public static String getAddress()
    {
        // Each line repeats the active-network lookups from scratch; a null result is printed as
        // the word null.
        String text = "Network Address" + "\n";

        // A SocketException from an interface lookup ends the report early, and the lines already
        // built are returned.
        try
        {
            text += "\nNetwork Information Active Connected: " + getNetworkInformationActiveConnected();
            text += "\nNetwork Information Active Type Name: " + getNetworkInformationActiveTypeName();
            text += "\nNetwork Interface Active Display Name: " + getNetworkInterfaceActiveDisplayName();
            text += "\nNetwork Interface Active IP Address: " + getNetworkInterfaceActiveHostAddress();
            text += "\nNetwork Interface Active MAC Address: " + getNetworkInterfaceActiveHardwareAddress();
        }
        catch (SocketException e)
        {
            Alert.debug(e);
        }

        return text;
    }

    public static String getAddressHardware()
    {
        String text = null;

        try
        {
            // Reads the fixed ethernet interface name regardless of which network is active; if no
            // such interface exists the address is null.
            NetworkInterface network_interface = (NetworkInterface)getNetworkInterfaceNameEthernet(true);
            // The colon form is lowercase, for example 00:1a:2b:3c:4d:5e; an interface with no MAC
            // address gives null from toStringBytes.
            text = network_interface == null ? null : toStringBytesMAC(network_interface.getHardwareAddress(), ":");
        }
        catch (SocketException e)
        {
            Alert.debug(e);
        }

        return text;
    }

    /**
     * The TreeMap sorts its keys, so the entries print alphabetically rather than in the order
     * they are put.
     */
    private static TreeMap<String, Object> getAddressInet(InetAddress address_inet)
    {
        TreeMap<String, Object> map_address_inet = new TreeMap<String, Object>();
        // The raw bytes are formatted here; an address that is neither 4 nor 16 bytes long gives
        // an empty string.
        map_address_inet.put("Address", toStringBytesIP(address_inet.getAddress()));
        map_address_inet.put("HostAddress", address_inet.getHostAddress());
        map_address_inet.put("AnyLocalAddress", address_inet.isAnyLocalAddress());
        map_address_inet.put("LinkLocalAddress", address_inet.isLinkLocalAddress());
        map_address_inet.put("LoopbackAddress", address_inet.isLoopbackAddress());
        map_address_inet.put("MCGlobal", address_inet.isMCGlobal());
        map_address_inet.put("MCLinkLocal", address_inet.isMCLinkLocal());
        map_address_inet.put("MCNodeLocal", address_inet.isMCNodeLocal());
        map_address_inet.put("MCOrgLocal", address_inet.isMCOrgLocal());
        map_address_inet.put("MCSiteLocal", address_inet.isMCSiteLocal());
        map_address_inet.put("MulticastAddress", address_inet.isMulticastAddress());
        map_address_inet.put("SiteLocalAddress", address_inet.isSiteLocalAddress());

        return map_address_inet;
    }

    private static TreeMap<String, Object> getAddressInterface(InterfaceAddress address_interface)
    {
    	TreeMap<String, Object> map_address_interface = new TreeMap<String, Object>();
    	map_address_interface.put("Address", toStringObject("InetAddress", getAddressInet(address_interface.getAddress())));
    	// Only IPv4 interface addresses have a broadcast address; for others getBroadcast is null,
    	// and null is stored instead of being passed to getAddressInet.
    	map_address_interface.put("Broadcast", address_interface.getBroadcast() == null ? null : toStringObject("InetAddress", getAddressInet(address_interface.getBroadcast())));
    	map_address_interface.put("NetworkPrefixLength", address_interface.getNetworkPrefixLength());

    	return map_address_interface;
    }

    public static String getAddressIp()
    {
        String text = "";

        try
        {
            // The result is the first IPv4 address of the interface for the active network; with
            // no matching interface, the null is appended and the text reads null. A
            // SocketException leaves the empty string.
            text += getNetworkInterfaceActiveHostAddress();
        }
        catch (SocketException e)
        {
            Alert.debug(e);
        }

        return text;
    }

    public static String getAddressMac()
    {
        String text = "";

        try
        {
            // Uses the dash form, so a result reads like 00-1A-2B-3C-4D-5E; with no active
            // Ethernet or Wifi interface the text reads null.
            text += getNetworkInterfaceActiveHardwareAddress();
        }
        catch (SocketException e)
        {
            Alert.debug(e);
        }

        return text;
    }

    public static String getNetworkConnection()
    {
        // capitalizeFully lowercases every letter but the first of each word, so a type name of
        // WIFI becomes Wifi, the same text as CONNECTION_WIFI.
        return isConnectedNetwork() ? WordUtils.capitalizeFully(getNetworkInformationActiveTypeName()) : CONNECTION_UNCONNECTED;
    }

    // Get Network Information
    private static String getNetworkInformation(NetworkInfo network_info)
    {
        // Each NetworkInfo getter is stored under its own name, and the result prints as
        // NetworkInfo(Available: ..., Connected: ..., ...) in sorted key order.
        TreeMap<String, Object> map_network_info = new TreeMap<String, Object>();
        map_network_info.put("DetailedState", network_info.getDetailedState());
        map_network_info.put("ExtraInfo", network_info.getExtraInfo());
        map_network_info.put("Reason", network_info.getReason());
        map_network_info.put("State", network_info.getState());
        map_network_info.put("Subtype", network_info.getSubtype());
        map_network_info.put("SubtypeName", network_info.getSubtypeName());
        map_network_info.put("Type", network_info.getType());
        map_network_info.put("TypeName", network_info.getTypeName());
        map_network_info.put("Available", network_info.isAvailable());
        map_network_info.put("Connected", network_info.isConnected());
        map_network_info.put("ConnectedOrConnecting", network_info.isConnectedOrConnecting());
        map_network_info.put("Failover", network_info.isFailover());
        map_network_info.put("Roaming", network_info.isRoaming());

        return toStringObject("NetworkInfo", map_network_info);
    }

    public static String getNetworkInformationActive()
    {
        // The cast holds because the non-simple branch always assigns a String.
        return (String)getNetworkInformationActive(false);
    }

    /**
     * With simple set, the raw NetworkInfo is returned, which is null when no network is active;
     * otherwise a titled text block.
     */
    private static Object getNetworkInformationActive(boolean simple)
    {
        ConnectivityManager connectivity_manager = Global.getConnectivityManager();
        NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();
        Object result = network_info;

        if (!simple)
        {
            String text = "Network Information Active" + "\n" + "\n";

            // isConnectedNetwork queries the manager again, and network_info is formatted only
            // when that reports connected, so a network that is present but not connected prints
            // Unconnected.
            if (isConnectedNetwork())
            {
                text += getNetworkInformation(network_info);
            }
            else
            {
                text += CONNECTION_UNCONNECTED;
            }

            result = text;
        }

        return result;
    }

    private static boolean getNetworkInformationActiveConnected()
    {
        boolean is_connected_network = false;
        // No active network gives null and therefore false; otherwise the network's own connected
        // flag decides, so a network that is still connecting also gives false.
        NetworkInfo network_info = (NetworkInfo)getNetworkInformationActive(true);

        if (network_info != null)
        {
            is_connected_network = network_info.isConnected();
        }

        return is_connected_network;
    }

    private static String getNetworkInformationActiveTypeName()
    {
        // Null when no network is active, else the platform's type name, such as WIFI.
        return getNetworkInformationActive(true) == null ? null : ((NetworkInfo)getNetworkInformationActive(true)).getTypeName();
    }

    public static String getNetworkInformationAll()
    {
        String text = "Network Information All" + "\n" + "\n";
        ConnectivityManager connectivity_manager = Global.getConnectivityManager();
        // getAllNetworkInfo lists every network the device knows about, connected or not; each one
        // is formatted and followed by a blank line.
        NetworkInfo[] network_infos = connectivity_manager.getAllNetworkInfo();
        for (NetworkInfo network_info : network_infos)
        {
            text += getNetworkInformation(network_info);
            text += "\n" + "\n";
        }

        return text;
    }

    /**
     * One network type is looked up whether it is active or not, so a network that is present but
     * unused is still reported.
     */
    private static String getNetworkInformationType(String network_name, int network_type)
    {
        String text = "Network Information " + network_name + "\n" + "\n";
        ConnectivityManager connectivity_manager = Global.getConnectivityManager();
        // getNetworkInfo returns null on devices lacking that network type, which then reads as
        // unconnected.
        NetworkInfo network_info = connectivity_manager.getNetworkInfo(network_type);

        return text += network_info == null ? CONNECTION_UNCONNECTED : getNetworkInformation(network_info);
    }

    public static String getNetworkInformationTypeEthernet()
    {
    	return getNetworkInformationType(CONNECTION_ETHERNET, ConnectivityManager.TYPE_ETHERNET);
    }

    public static String getNetworkInformationTypeWifi()
    {
    	return getNetworkInformationType(CONNECTION_WIFI, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * TargetApi only silences the lint check for getIndex; the SDK check at the Index entry keeps
     * that call off older devices at run time.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getNetworkInterface(NetworkInterface network_interface)
    {
        TreeMap<String, Object> map_network_interface = new TreeMap<String, Object>();
        ArrayList<String> list_address_inet = new ArrayList<String>();
        ArrayList<String> list_address_interface = new ArrayList<String>();

        // A SocketException from any getter leaves the map partly filled, and the entries gathered
        // so far are still printed.
        try
        {
            map_network_interface.put("DisplayName", network_interface.getDisplayName());
            map_network_interface.put("HardwareAddress", toStringBytesMAC(network_interface.getHardwareAddress(), ":"));

            // Before KitKat the Index entry is an empty string, and getIndex is not called.
            map_network_interface.put("Index", Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "" : network_interface.getIndex());

            map_network_interface.put("MTU", network_interface.getMTU());
            map_network_interface.put("Name", network_interface.getName());
            map_network_interface.put("Parent", network_interface.getParent());
            // The parent and sub-interfaces print through their own toString, not through
            // getNetworkInterface.
            map_network_interface.put("SubInterfaces", Collections.list(network_interface.getSubInterfaces()));
            map_network_interface.put("Loopback", network_interface.isLoopback());
            map_network_interface.put("PointToPoint", network_interface.isPointToPoint());
            map_network_interface.put("Up", network_interface.isUp());
            map_network_interface.put("Virtual", network_interface.isVirtual());
            map_network_interface.put("SupportsMulticast", network_interface.supportsMulticast());

            // Each address becomes a nested InetAddress(...) text, and the whole list is then
            // stored as one bracketed string; interface addresses below are handled the same way.
            for (InetAddress address_inet : Collections.list(network_interface.getInetAddresses()))
            {
                list_address_inet.add(toStringObject("InetAddress", getAddressInet(address_inet)));
            }
            map_network_interface.put("InetAddresses", Arrays.toString(list_address_inet.toArray()));

            for (InterfaceAddress address_interface : network_interface.getInterfaceAddresses())
            {
                list_address_interface.add(toStringObject("InterfaceAddress", getAddressInterface(address_interface)));
            }
            map_network_interface.put("InterfaceAddresses", Arrays.toString(list_address_interface.toArray()));
        }
        catch (SocketException e)
        {
            Alert.debug(e);
        }

        return toStringObject("NetworkInterface", map_network_interface);
    }

    public static String getNetworkInterfaceActive() throws SocketException
    {
        // The cast holds because the non-simple branch always assigns a String.
        return (String)getNetworkInterfaceActive(false);
    }

    private static Object getNetworkInterfaceActive(boolean simple) throws SocketException
    {
        NetworkInfo network_info = (NetworkInfo)getNetworkInformationActive(true);
        // With no active network the type is -1, which matches no case below.
        int network_type = network_info == null ? -1 : network_info.getType();
        Object result = null;

        if (simple)
        {
            // Any type other than Ethernet or Wifi, such as mobile data, leaves result null.
            switch (network_type)
            {
                case ConnectivityManager.TYPE_ETHERNET:
                    // Both branches look up a fixed interface name, which gives null if the device
                    // has no interface by that name.
                    result = getNetworkInterfaceNameEthernet(true);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    result = getNetworkInterfaceNameWifi(true);
                    break;
            }
        }
        else
        {
            String text = "Network Interface Active" + "\n" + "\n";

            switch (network_type)
            {
                case ConnectivityManager.TYPE_ETHERNET:
                    text += getNetworkInterfaceNameEthernet();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    text += getNetworkInterfaceNameWifi();
                    break;
                // A missing network and any type other than Ethernet or Wifi both print
                // Unconnected.
                default:
                    text += CONNECTION_UNCONNECTED;
                    break;
            }

            result = text;
        }

        return result;
    }

    private static String getNetworkInterfaceActiveDisplayName() throws SocketException
    {
        NetworkInterface network_interface = (NetworkInterface)getNetworkInterfaceActive(true);

        return network_interface == null ? null : network_interface.getDisplayName();
    }

    private static String getNetworkInterfaceActiveHardwareAddress() throws SocketException
    {
        NetworkInterface network_interface = (NetworkInterface)getNetworkInterfaceActive(true);

        // Uses the dash separator, while getAddressHardware uses colons.
        return network_interface == null ? null : toStringBytesMAC(network_interface.getHardwareAddress());
    }

    private static String getNetworkInterfaceActiveHostAddress() throws SocketException
    {
        NetworkInterface network_interface = (NetworkInterface)getNetworkInterfaceActive(true);

        if (network_interface != null)
        {
            // first IPv4 address of the interface
            for (InetAddress address_inet : Collections.list(network_interface.getInetAddresses()))
            {
                // A 4-byte address is IPv4; 16-byte IPv6 addresses are skipped, so an interface
                // with only IPv6 addresses gives null.
                if (address_inet.getAddress().length == 4)
                {
                    return address_inet.getHostAddress();
                }
            }
        }

        return null;
    }

    public static String getNetworkInterfaceAll() throws SocketException
    {
        String text = "Network Interface All" + "\n" + "\n";

        // Every interface that getNetworkInterfaces returns is formatted, whatever its name, each
        // followed by a blank line.
        for (NetworkInterface network_interface : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            text += getNetworkInterface(network_interface);
            text += "\n" + "\n";
        }

        return text;
    }

    private static Object getNetworkInterfaceName(String title, String interface_name, boolean simple) throws SocketException
    {
        // getByName returns null when no interface has this name; simple mode hands that null
        // back, and text mode prints Unconnected.
        NetworkInterface network_interface = NetworkInterface.getByName(interface_name);
        Object result = network_interface;

        if (!simple)
        {
            String text = "Network Interface " + title + "\n" + "\n";

            if (result != null)
            {
                text += getNetworkInterface(network_interface);
            }
            else
            {
                text += CONNECTION_UNCONNECTED;
            }

            result = text;
        }

        return result;
    }

    public static String getNetworkInterfaceNameEthernet() throws SocketException
    {
        return (String)getNetworkInterfaceNameEthernet(false);
    }

    private static Object getNetworkInterfaceNameEthernet(boolean simple) throws SocketException
    {
        return getNetworkInterfaceName(CONNECTION_ETHERNET, INTERFACE_ETHERNET, simple);
    }

    public static String getNetworkInterfaceNameWifi() throws SocketException
    {
        return (String)getNetworkInterfaceNameWifi(false);
    }

    private static Object getNetworkInterfaceNameWifi(boolean simple) throws SocketException
    {
        return getNetworkInterfaceName(CONNECTION_WIFI, INTERFACE_WIFI, simple);
    }

    /**
     * Test if an Android device has an ethernet supported manager.
     * 
     * @return String Ethernet result string.
     */
    public static String hasEthernetManager()
    {
        String result = ""; // result string

        // getSystemService returns null for a service name the platform does not support, and the
        // concatenation prints that as null, so the text shows whether an ethernet service is
        // present.
        result += "Activity.getSystemService(\"ethernet\") = " + Global.getActivity().getSystemService("ethernet");

        return result;
    }

    // Test Connections
    public static boolean isConnectedFenvetec()
    {
        // The reachability check runs first and the HTTP check only if it fails, so in the worst
        // case the caller waits through both five-second limits.
        return (isHostReachable(HOST_FENVETEC_INFO) || isHostResponsive(HOST_FENVETEC_INFO));
    }

    public static boolean isConnectedInternet()
    {
        // Only a final status of 200 counts. HttpURLConnection follows same-protocol redirects by
        // default, but a redirect it does not follow leaves a 3xx code and gives false.
        return isHostResponsive(HOST_GOOGLE_WEB);
    }

    public static boolean isConnectedNetwork()
    {
        // True only when the active network reports connected; no host is contacted.
        return getNetworkInformationActiveConnected();
    }

    /**
     * Test if a host address is pingable.
     * 
     * @param host String Host name.
     * @return boolean <code>true</code> if a host address is pingable.
     */
    private static boolean isHostPingable(String host)
    {
        // Starts true and is cleared by a nonzero exit code or by an exception.
        boolean result = true;
        Process process = null;

        try
        {
            Runtime runtime = Runtime.getRuntime();
            String command = "ping -c 1 ";
            // Runs the system ping command with a single echo request to the host.
            process = runtime.exec(command + host);

            // waitFor blocks until ping exits and returns its exit code; anything but 0 means no
            // reply.
            int process_step = process.waitFor();
            if (process_step != NORMAL)
            {
                result = false;
            }
        }
        catch (IOException | InterruptedException e)
        {
            Alert.debug(e);
            result = false;
        }
        finally
        {
            if (process != null)
            {
                // Destroying the process in finally releases it even when waitFor was interrupted.
                process.destroy();
            }
        }

        return result;
    }

    /**
     * Test if a host address is reachable.
     * 
     * @param host String Host address.
     * @return boolean <code>true</code> if a host address is reachable.
     */
    private static boolean isHostReachable(final String host)
    {
        boolean result = false;
        // A new single-thread executor for each call lets the caller limit its own wait with
        // future.get.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = executor.submit(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                Boolean result = Boolean.FALSE;

                try
                {
                    // isReachable is given TIMEOUT * 1000 = 4000 ms.
                    result = InetAddress.getByName(host).isReachable(TIMEOUT * 1000);
                }
                catch (IOException e)
                {
                    Alert.debug(e);
                    result = false;
                }

                return result;
            }
        });

        try
        {
            // Waits TIMEOUT + 1 = 5 s, one second longer than the probe's own limit, so the
            // probe's timeout normally decides. If the wait still runs out, result stays false.
            result = future.get(TIMEOUT + 1, TimeUnit.SECONDS);
        }
        catch (InterruptedException | ExecutionException | TimeoutException e)
        {
            Alert.debug(e);
        }
        finally
        {
            // shutdown accepts no new tasks and lets the thread end once its task finishes, so a
            // probe that is still running completes in the background.
            executor.shutdown();
        }

        return result;
    }

    /**
     * Test if an HTTP response code from a host connection can be obtained.
     * 
     * @param host String Host name.
     * @return boolean <code>true</code> if the host answers with HTTP 200.
     */
    private static boolean isHostResponsive(final String host)
    {
        boolean result = false;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = executor.submit(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                Boolean result = Boolean.FALSE;

                try
                {
                    URL url = new URL("http://" + host);
                    // The connection gives up after the same wait as the future.get below, and is
                    // let go once it has answered.
                    HttpURLConnection http = (HttpURLConnection)url.openConnection();
                    // Connect and read each get 4000 ms. Together they can exceed the 5 s outer
                    // wait, and then future.get times out and the result is false.
                    http.setConnectTimeout(TIMEOUT * 1000);
                    http.setReadTimeout(TIMEOUT * 1000);
                    http.connect();
                    int response = http.getResponseCode();
                    result = response == HttpURLConnection.HTTP_OK;
                    http.disconnect();
                }
                catch (IOException e)
                {
                    Alert.debug(e);
                    result = false;
                }

                return result;
            }
        });

        try
        {
            result = future.get(TIMEOUT + 1, TimeUnit.SECONDS);
        }
        catch (InterruptedException | ExecutionException | TimeoutException e)
        {
            Alert.debug(e);
        }
        finally
        {
            executor.shutdown();
        }

        return result;
    }

    // Convert Objects
    private static String toStringBytes(byte[] address, String format)
    {
        // Null input gives null; otherwise each byte is written in the chosen format with a
        // trailing separator, and the final separator is removed after the loop.
        String result = null;

        if (address != null)
        {
            StringBuilder buffer = new StringBuilder();

            for (int i = 0, length = address.length; i < length; i++)
            {
                switch (format)
                {
                    case "IPv4":
                        // Masking with 0xFF turns a signed byte into 0..255, so bytes {192, 168,
                        // 1, 10} become 192.168.1.10. before the last dot is dropped.
                        buffer.append(String.format("%1d.", address[i] & 0xFF));
                        break;
                    case "IPv6":
                        // two bytes per group
                        buffer.append(String.format("%02x", address[i++]));
                        // The loop's own i++ then steps past the second byte, so 16 bytes yield
                        // eight groups such as fe80:0000:...:0001. For a byte argument, %x prints
                        // the unsigned value, so 0xFE shows as fe.
                        buffer.append(String.format("%02x:", address[i]));
                        break;
                    case "MAC:":
                        // Lowercase hex with colons, for example 00:1a:2b:3c:4d:5e.
                        buffer.append(String.format("%02x:", address[i]));
                        break;
                    case "MAC-":
                        // Uppercase hex with dashes, for example 00-1A-2B-3C-4D-5E.
                        buffer.append(String.format("%02X-", address[i]));
                        break;
                }
            }

            // drop the trailing separator
            if (buffer.length() > 0)
            {
                // An empty array or an unknown format leaves the buffer empty, and the length
                // check turns that into an empty string.
                buffer.deleteCharAt(buffer.length() - 1);
            }

            result = buffer.toString();
        }

        return result;
    }

    private static String toStringBytesIP(byte[] address)
    {
        String result = "";

        // Only 4-byte and 16-byte arrays are formatted; any other length leaves the empty string.
        switch (address.length)
        {
            case 4:
                result += toStringBytes(address, "IPv4");
                break;
            case 16:
                result += toStringBytes(address, "IPv6");
                break;
        }

        return result;
    }

    private static String toStringBytesMAC(byte[] address)
    {
        return toStringBytesMAC(address, "-");
    }

    private static String toStringBytesMAC(byte[] address, String delim)
    {
        // The delimiter is folded into the format name, so only - and : match a case in
        // toStringBytes; any other delimiter gives an empty string for a non-null address.
        return toStringBytes(address, "MAC" + delim);
    }

    private static String toStringObject(String name, TreeMap<String, Object> map_name)
    {
        // Builds Name(key: value, ...) in the map's sorted key order; an empty map gives Name().
        String result = name + "(";

        for (Map.Entry<String, Object> entry : map_name.entrySet())
        {
            result += entry.getKey() + ": " + entry.getValue();

            // Keys are unique, so only the final entry equals lastEntry, and it alone gets no
            // comma after it.
            if (!entry.equals(map_name.lastEntry()))
            {
                result += ", ";
            }
        }

        result += ")";

        return result;
    }
}
