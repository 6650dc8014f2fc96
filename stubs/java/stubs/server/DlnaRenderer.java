/*
 * Imitates a DLNA media renderer on loopback. A search sent to its UDP socket gets a reply
 * pointing at the HTTP description. The description's control URLs go to one SOAP handler, which
 * updates the URI, transport state and volume and logs each action. positionSec() works out the
 * playback time from the last state change.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a DLNA media renderer (a TV), which is not on this machine. On 127.0.0.1 it answers
 * SSDP M-SEARCH sent to its UDP port with its description's LOCATION, serves that description, and
 * handles the UPnP AVTransport and RenderingControl actions, keeping its own state: the URI, the
 * transport state, a position that advances while playing, and the volume. The app finds it when its
 * setting "dlna_search_address" is searchAddress().
 */
public final class DlnaRenderer implements Closeable {
    public final String name;
    public final long durationSec;
    public final boolean hasRenderingControl;
    public final DatagramSocket ssdp;
    public final HttpServer http;
    /** Every action received, as "Action" or "Action:argument". */
    public final List<String> actions = new CopyOnWriteArrayList<>();
    public volatile String uri;
    public volatile String metadata;
    public volatile String state = "NO_MEDIA_PRESENT";
    public volatile int volume = 30;
    private long positionMs;
    private long since;

    public DlnaRenderer(String name, long durationSec, boolean hasRenderingControl) throws IOException {
        this.name = name;
        this.durationSec = durationSec;
        this.hasRenderingControl = hasRenderingControl;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, 0));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/description.xml", this::description);
        http.createContext("/AVTransport/control", this::control);
        http.createContext("/RenderingControl/control", this::control);
        http.start();
        Thread thread = new Thread(this::answerSearches, "ssdp-stub");
        thread.setDaemon(true);
        thread.start();
    }

    public String searchAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public synchronized long positionSec() {
        long pos = positionMs + ("PLAYING".equals(state) ? System.currentTimeMillis() - since : 0);
        return Math.min(pos, durationSec * 1000) / 1000;
    }

    private synchronized void setState(String newState, Long newPositionSec) {
        positionMs = newPositionSec != null ? newPositionSec * 1000 : positionSec() * 1000;
        since = System.currentTimeMillis();
        state = newState;
    }

    /**
     * A real UPnP device also joins the SSDP multicast group and sends NOTIFY announcements. This
     * stub does neither and listens only on its own loopback port, so it is found only by a search
     * sent straight to searchAddress().
     */
    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!request.startsWith("M-SEARCH") || !request.contains("MediaRenderer")) {
                    continue;
                }
                byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                        + "USN: uuid:stub-" + http.getAddress().getPort() + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                        + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * A UPnP device description also lists each service's SCPD and event subscription URLs. This
     * one gives only the control URLs, and the stub accepts no event subscriptions.
     */
    private void description(HttpExchange exchange) throws IOException {
        String rendering = hasRenderingControl ? "<service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType>"
                + "<controlURL>/RenderingControl/control</controlURL></service>" : "";
        reply(exchange, 200, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>" + name + "</friendlyName>"
                + "<UDN>uuid:stub-" + http.getAddress().getPort() + "</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType><controlURL>/AVTransport/control</controlURL>"
                + "</service>" + rendering + "</serviceList></device></root>");
    }

    private void control(HttpExchange exchange) throws IOException {
        String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
        String action = soapAction == null ? "" : soapAction.replace("\"", "").replaceAll(".*#", "");
        String body = read(exchange.getRequestBody());
        String out = "";
        switch (action) {
            case "SetAVTransportURI":
                uri = arg(body, "CurrentURI");
                metadata = arg(body, "CurrentURIMetaData");
                setState("STOPPED", 0L);
                actions.add(action + ":" + uri);
                break;
            case "Play":
                if (uri == null) {
                    fault(exchange, 701, "Transition not available");
                    return;
                }
                setState("PLAYING", null);
                break;
            case "Pause":
                setState("PAUSED_PLAYBACK", null);
                break;
            case "Stop":
                setState("STOPPED", 0L);
                break;
            case "Seek": {
                String[] t = arg(body, "Target").split(":");
                long target = Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60 + Long.parseLong(t[2]);
                setState(state, target);
                actions.add(action + ":" + target);
                break;
            }
            case "GetTransportInfo":
                out = "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus>";
                break;
            case "GetPositionInfo":
                out = "<TrackDuration>" + time(uri == null ? 0 : durationSec) + "</TrackDuration><RelTime>" + time(positionSec()) + "</RelTime>";
                break;
            case "SetVolume":
                volume = Integer.parseInt(arg(body, "DesiredVolume"));
                actions.add(action + ":" + volume);
                break;
            case "GetVolume":
                out = "<CurrentVolume>" + volume + "</CurrentVolume>";
                break;
            default:
                fault(exchange, 401, "Invalid Action");
                return;
        }
        if (!action.startsWith("Get") && !action.equals("SetAVTransportURI") && !action.equals("Seek") && !action.equals("SetVolume")) {
            actions.add(action);
        }
        reply(exchange, 200, envelope("<u:" + action + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" + out
                + "</u:" + action + "Response>"));
    }

    private static String time(long sec) {
        return String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
    }

    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static void fault(HttpExchange exchange, int code, String description) throws IOException {
        reply(exchange, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>"
                + description + "</errorDescription></UPnPError></detail></s:Fault>"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
    }
}
