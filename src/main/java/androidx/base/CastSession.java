/*
 * Controls one DLNA renderer by POSTing SOAP envelopes to its control URLs. Playback actions and
 * status queries go to the device's AVTransport URL, and volume goes to the RenderingControl URL
 * kept at construction. Every action funnels through the static call, which blocks until the HTTP
 * reply arrives and turns SOAP faults and IO errors into unchecked exceptions. status makes
 * several round trips and reads each value out of the reply XML with DlnaCastHelper.tag.
 */
package androidx.base;

import com.github.tvbox.osc.bean.CastDevice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One renderer under control: UPnP AVTransport and RenderingControl actions over SOAP. */
public final class CastSession {
    public final CastDevice device;
    /** RenderingControl's control URL; null when the renderer has none. */
    public final String renderingControl;

    public CastSession(CastDevice device) {
        this.device = device;
        this.renderingControl = device.renderingControlUrl;
    }

    public void setUri(String uri, String title, String subtitle) {
        // The metadata is built as DIDL-Lite XML with the title, an optional description and the
        // resource. It is then escaped as a whole, so it travels as text inside
        // CurrentURIMetaData.
        String meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"-1\" restricted=\"1\">"
                + "<dc:title>" + escape(title) + "</dc:title><upnp:class>object.item.videoItem</upnp:class>"
                + (subtitle == null ? "" : "<dc:description>" + escape(subtitle) + "</dc:description>")
                + "<res protocolInfo=\"http-get:*:video/*:*\">" + escape(uri) + "</res></item></DIDL-Lite>";
        transport("SetAVTransportURI", "<CurrentURI>" + escape(uri) + "</CurrentURI><CurrentURIMetaData>" + escape(meta) + "</CurrentURIMetaData>");
    }

    public void play() {
        transport("Play", "<Speed>1</Speed>");
    }

    public void pause() {
        transport("Pause", "");
    }

    public void stop() {
        transport("Stop", "");
    }

    public void seek(long seconds) {
        // For example, 3725 s becomes 1:02:05: hours are unpadded, and minutes and seconds take
        // two digits.
        String target = String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        transport("Seek", "<Unit>REL_TIME</Unit><Target>" + target + "</Target>");
    }

    public void setVolume(int volume) {
        call(renderingControl, DlnaCastHelper.RENDERING_CONTROL, "SetVolume", "<Channel>Master</Channel><DesiredVolume>" + volume + "</DesiredVolume>");
    }

    public CastStatus status() {
        CastStatus status = new CastStatus();
        // The state comes from GetTransportInfo; position and duration are both read from a single
        // GetPositionInfo reply.
        status.state = DlnaCastHelper.tag(transport("GetTransportInfo", ""), "CurrentTransportState");
        String position = transport("GetPositionInfo", "");
        status.position = seconds(DlnaCastHelper.tag(position, "RelTime"));
        status.duration = seconds(DlnaCastHelper.tag(position, "TrackDuration"));
        // Without RenderingControl the volume stays at CastStatus's default of -1, as it also does
        // when the reply has no CurrentVolume.
        if (renderingControl != null) {
            String volume = DlnaCastHelper.tag(call(renderingControl, DlnaCastHelper.RENDERING_CONTROL, "GetVolume", "<Channel>Master</Channel>"), "CurrentVolume");
            status.volume = volume == null ? -1 : Integer.parseInt(volume);
        }
        return status;
    }

    private String transport(String action, String args) {
        return call(device.avTransportUrl, DlnaCastHelper.AV_TRANSPORT, action, args);
    }

    /** Sends one SOAP action and returns the response body; a fault, an HTTP or a network error throws. */
    public static String call(String url, String service, String action, String args) {
        // InstanceID 0 goes before every action's own arguments, and the action names the element
        // in the service's namespace.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + service + "\">"
                + "<InstanceID>0</InstanceID>" + args + "</u:" + action + "></s:Body></s:Envelope>";
        Request request = new Request.Builder().url(url)
                .header("SOAPACTION", "\"" + service + "#" + action + "\"")
                .post(RequestBody.create(body, MediaType.get("text/xml; charset=\"utf-8\"")))
                .build();
        try (Response response = HttpClients.defaultClient.newCall(request).execute()) {
            // The body is read before the status check so that a failing reply's errorDescription
            // can go into the exception message.
            String text = response.body().string();
            if (!response.isSuccessful()) {
                String fault = DlnaCastHelper.tag(text, "errorDescription");
                throw new IllegalStateException(action + " " + response.code() + (fault == null ? "" : " " + fault));
            }
            return text;
        } catch (IOException e) {
            // Wrapped unchecked so that callers which catch RuntimeException also catch network
            // errors.
            throw new UncheckedIOException(e.getMessage(), e);
        }
    }

    /** "H:MM:SS" to seconds; 0 for an unknown or malformed time. */
    public static long seconds(String time) {
        // Accepts H:MM:SS with an optional fraction, such as 0:01:30 or 1:02:05.500; anything else
        // counts as 0.
        if (time == null || !time.matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d+)?")) {
            return 0;
        }
        // Splitting on colons and the dot drops the fraction: 1:02:05.500 gives 3600 + 120 + 5 =
        // 3725.
        String[] parts = time.split("[:.]");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    public static String escape(String text) {
        // Ampersands are replaced first so that the entities added afterwards are not escaped
        // twice; null yields an empty string.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
