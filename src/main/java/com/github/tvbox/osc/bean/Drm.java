/*
 * Holds the DRM settings for a stream: a license key, a scheme type string, a force-key flag and
 * request headers. create fills all of them, and getUUID maps the type string to one of the scheme
 * UUID constants.
 */
package com.github.tvbox.osc.bean;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Drm {
    public static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    public static final UUID PLAYREADY_UUID = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");
    public static final UUID CLEARKEY_UUID = UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e");
    /**
     * getUUID returns this when the type names none of the known schemes.
     */
    public static final UUID UUID_NIL = new UUID(0, 0);
    /**
     * key and type start as "" and their setters turn null into "", so isEmpty and the getters
     * never see null through this class.
     */
    private String key = "";
    private String type = "";
    private boolean forceKey = false;
    private LinkedHashMap<String, String> header = new LinkedHashMap<>();

    /**
     * The given headers are copied into this object's own map, so a null or empty map leaves the
     * headers empty.
     */
    public static Drm create(String key, String type, Map<String, String> header, boolean forceKey) {
        Drm drm = new Drm();
        drm.setKey(key);
        drm.setType(type);
        drm.setForceKey(forceKey);
        if (header != null && !header.isEmpty()) drm.header.putAll(header);
        return drm;
    }

    /**
     * This is true when either the key or the type is missing; both are needed to count as set.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(key) || TextUtils.isEmpty(type);
    }

    public boolean isForceKey() {
        return forceKey;
    }

    public void setForceKey(boolean forceKey) {
        this.forceKey = forceKey;
    }

    /**
     * This returns the live map, so puts through it change this Drm's headers.
     */
    public Map<String, String> getHeader() {
        return header;
    }

    public String getKey() {
        return key == null ? "" : key;
    }

    public void setKey(String key) {
        this.key = key == null ? "" : key;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    /**
     * The lowercased type is matched by substring, in the order shown. "com.widevine.alpha" gives
     * WIDEVINE_UUID, "PlayReady" gives PLAYREADY_UUID, and any type containing "clear" gives
     * CLEARKEY_UUID.
     */
    public UUID getUUID() {
        String t = getType().toLowerCase(Locale.ROOT);
        if (t.contains("widevine")) return WIDEVINE_UUID;
        if (t.contains("playready")) return PLAYREADY_UUID;
        if (t.contains("clearkey") || t.contains("clear")) return CLEARKEY_UUID;
        return UUID_NIL;
    }
}
