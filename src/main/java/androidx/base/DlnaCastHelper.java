/*
 * Finds DLNA renderers on the local network in two steps. search sends one SSDP M-SEARCH datagram
 * and reads replies until its deadline, taking each reply's LOCATION header. describe then fetches
 * that URL and pulls the AVTransport and RenderingControl control URLs out of the XML with regular
 * expressions. Two static maps skip locations already read and report each device key once, until
 * resetDiscovery clears them. search blocks its thread for about timeoutMs.
 */
package androidx.base;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.github.tvbox.osc.bean.CastDevice;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's DLNA discovery: SSDP M-SEARCH for media renderers, and their device descriptions. The
 * search address is the setting "dlna_search_address" (host:port), the SSDP multicast group by default.
 */
public final class DlnaCastHelper {
    public static final String TAG = "DLNACastHelper";
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    public static Context appContext;
    public static final Object multicastLockSync = new Object();
    public static int multicastLockCount;
    public static WifiManager.MulticastLock multicastLock;
    /** Devices found in this round, by key. */
    public static final Map<String, CastDevice> cachedDevices = new ConcurrentHashMap<>();
    /** Descriptions already read in this round, by LOCATION. */
    public static final Map<String, String> cachedDescriptions = new ConcurrentHashMap<>();
    /**
     * A concurrent key set, so threads can add and remove listeners without extra locking.
     */
    public static final Set<DeviceListener> listeners = ConcurrentHashMap.newKeySet();
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope or its other
     * children, and the IO dispatcher suits blocking socket and HTTP work.
     */
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(
            SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    /**
     * A single thread, so tasks passed to execute run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /** Forgets what earlier rounds found, so the next search reads every device again. */
    public static void resetDiscovery() {
        // Both are cleared together: with only cachedDevices cleared, search would still skip
        // known locations and never report their devices again.
        cachedDevices.clear();
        cachedDescriptions.clear();
    }

    /** Forgets a half-started cast: its session never became the current one. */
    public static void clearCastState() {
        CastManager.pending.clear();
    }

    /**
     * Sends M-SEARCH for renderers and hands each new one to the listener, until the time is up or
     * the scope's job is cancelled.
     */
    public static void search(CoroutineScope searchScope, long timeoutMs, DeviceListener listener) throws IOException {
        String[] address = Hawk.get("dlna_search_address", "239.255.255.250:1900").split(":");
        InetSocketAddress target = new InetSocketAddress(address[0], Integer.parseInt(address[1]));
        // The HOST header names the standard multicast group whatever the target is. MX: 3 lets
        // renderers delay their reply by up to 3 seconds, and ST asks only MediaRenderer devices
        // to answer.
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\n"
                + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n";
        byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
        long end = System.currentTimeMillis() + timeoutMs;
        try (DatagramSocket socket = new DatagramSocket()) {
            // A 500 ms receive timeout lets the loop check the deadline and cancellation at least
            // twice a second instead of blocking until a packet arrives.
            socket.setSoTimeout(500);
            socket.send(new DatagramPacket(bytes, bytes.length, target));
            // One buffer is reused for every reply, and the socket cuts off any datagram longer
            // than 4096 bytes.
            byte[] buffer = new byte[4096];
            // With timeoutMs 5000 the loop runs about 5 s, and a pending receive can run up to 500
            // ms past that.
            while (System.currentTimeMillis() < end && CoroutineScopeKt.isActive(searchScope)) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // Only the packet's own length is decoded, so leftovers from a longer earlier
                // reply in the shared buffer are ignored.
                String location = header(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), "LOCATION");
                // A location whose description failed to load was never cached, so a later reply
                // with it tries again.
                if (location == null || cachedDescriptions.containsKey(location)) {
                    continue;
                }
                try {
                    CastDevice device = describe(location);
                    // put returns null only for a new key, so each device is reported once per
                    // round even when it answers from several locations.
                    if (device != null && cachedDevices.put(device.key, device) == null) {
                        listener.onDeviceFound(device);
                    }
                } catch (IOException e) {
                    AppLog.e(TAG, e);
                }
            }
        }
    }

    /** Reads a device description; null when the device has no AVTransport. */
    public static CastDevice describe(String location) throws IOException {
        String xml;
        // Blocking call, and try-with-resources closes the response after the body is read.
        try (Response response = HttpClients.defaultClient.newCall(new Request.Builder().url(location).build()).execute()) {
            xml = response.body().string();
        }
        // Cached before parsing, so a device without AVTransport is not fetched again this round
        // either.
        cachedDescriptions.put(location, xml);
        String avTransport = null, rendering = null;
        // DOTALL lets a match span lines, and the lazy group stops each match at the first closing
        // tag, one service element at a time.
        Matcher service = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
        while (service.find()) {
            String type = tag(service.group(1), "serviceType");
            String control = tag(service.group(1), "controlURL");
            if (type == null || control == null) {
                continue;
            }
            String url = new URL(new URL(location), control).toString();
            // A prefix match accepts any service version, and when several match, the last one
            // wins.
            if (type.startsWith("urn:schemas-upnp-org:service:AVTransport:")) {
                avTransport = url;
            } else if (type.startsWith("urn:schemas-upnp-org:service:RenderingControl:")) {
                rendering = url;
            }
        }
        if (avTransport == null) {
            return null;
        }
        String name = tag(xml, "friendlyName");
        String udn = tag(xml, "UDN");
        // Without friendlyName or UDN, the location URL is used in its place.
        return new CastDevice(name == null ? location : name, udn == null ? location : udn, avTransport, rendering);
    }

    public static String header(String message, String name) {
        Matcher m = Pattern.compile("^" + name + ":\\s*(.*?)\\s*$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(message);
        return m.find() ? m.group(1) : null;
    }

    /** The text of the first element with that local name, XML entities decoded. */
    public static String tag(String xml, String name) {
        // Allows an optional namespace prefix and attributes on the tag, and the lazy group takes
        // the first element only.
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
