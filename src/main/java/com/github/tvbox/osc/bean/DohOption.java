/*
 * Holds one DNS-over-HTTPS choice: a name, an endpoint url, optional bootstrap IPs and a builtin
 * flag kept out of JSON. An empty url marks the "off" entry. Identity, hashing and the display
 * text all depend on the url. resolveBootstrapHosts turns the IP strings into addresses and skips
 * entries that fail.
 */
package com.github.tvbox.osc.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DNS-over-HTTPS 选项：显示名、endpoint URL 以及可选的 bootstrap IP 列表。
 */
public final class DohOption {
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    @SerializedName("ips")
    private List<String> ips;

    /** 内置项标记，不参与 JSON 序列化 */
    private transient boolean builtin;

    public DohOption() {
    }

    /**
     * The IP list is copied, so later changes to the caller's list do not affect this option.
     */
    public DohOption(String name, String url, List<String> ips, boolean builtin) {
        this.name = name;
        this.url = url;
        this.ips = ips == null ? null : new ArrayList<>(ips);
        this.builtin = builtin;
    }

    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public String getUrl() {
        return TextUtils.isEmpty(url) ? "" : url;
    }

    /**
     * This returns the stored list itself when one is set, so changes a caller makes alter this
     * option; setIps stores a copy instead.
     */
    public List<String> getIps() {
        return ips == null ? Collections.emptyList() : ips;
    }

    public boolean isBuiltin() {
        return builtin;
    }

    public void setBuiltin(boolean builtin) {
        this.builtin = builtin;
    }

    /** 判断当前项是否是 "关闭 DoH" 的占位项 */
    public boolean isOff() {
        return TextUtils.isEmpty(getUrl());
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIps(List<String> ips) {
        this.ips = ips == null ? null : new ArrayList<>(ips);
    }

    /**
     * 通过 DohOption 的 ips 配置解析出 InetAddress 列表。
     * 解析失败或 ips 为空返回 null。
     */
    public List<InetAddress> resolveBootstrapHosts() {
        if (ips == null || ips.isEmpty()) return null;
        List<InetAddress> hosts = new ArrayList<>(ips.size());
        for (String ip : ips) {
            if (TextUtils.isEmpty(ip)) continue;
            try {
                hosts.add(InetAddress.getByName(ip.trim()));
            } catch (Throwable ignore) {
            }
        }
        return hosts.isEmpty() ? null : hosts;
    }

    /**
     * equals and hashCode both use getUrl, so null and "" urls match and options can serve as set
     * or map keys by url.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DohOption)) return false;
        DohOption other = (DohOption) obj;
        return getUrl().equals(other.getUrl());
    }

    @Override
    public int hashCode() {
        return getUrl().hashCode();
    }

    /**
     * The off entry shows only its name; any other option shows "name(url)".
     */
    @Override
    public String toString() {
        return getName() + (isOff() ? "" : "(" + getUrl() + ")");
    }
}
