package com.github.tvbox.osc.bean;

/** A DLNA media renderer found on the network, with the control URLs of its services. */
public final class CastDevice {
    /**
     * Shown as the device's label, for example by getName.
     */
    public final String name;
    /** The UDN, or the description URL when the device gives none; the device's identity. */
    public final String key;
    public final String avTransportUrl;
    /** Null when the renderer has no RenderingControl service. */
    public final String renderingControlUrl;

    public CastDevice(String name, String key, String avTransportUrl, String renderingControlUrl) {
        this.name = name;
        this.key = key;
        this.avTransportUrl = avTransportUrl;
        this.renderingControlUrl = renderingControlUrl;
    }

    /**
     * Gives the device name to code that wants a getter.
     */
    public String getName() {
        return name;
    }
}
