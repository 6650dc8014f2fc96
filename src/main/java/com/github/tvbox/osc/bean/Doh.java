/*
 * Holds a DNS-over-HTTPS entry as Gson reads it: a name, a url and optional bootstrap IPs. Entries
 * come from JSON through arrayFrom and objectFrom, or from the parallel doh_name and doh_url
 * resource arrays through get. getHosts turns the IPs into addresses, and equality depends on the
 * url alone.
 */
package com.github.tvbox.osc.bean;

import android.content.Context;
import android.text.TextUtils;

import androidx.base.GsonHolder;

import com.github.tvbox.osc.R;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Doh {

    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    @SerializedName("ips")
    private List<String> ips;

    /**
     * This setter returns this, so get can chain name and url on a new entry.
     */
    public Doh url(String url) {
        this.url = url;
        return this;
    }

    public Doh name(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public String getUrl() {
        return TextUtils.isEmpty(url) ? "" : url;
    }

    /**
     * This is all or nothing: if any entry fails to resolve, the whole result is null, and an
     * empty IP list also gives null. A non-literal entry is looked up as a host name by
     * InetAddress.getByName.
     */
    public List<InetAddress> getHosts() {
        try {
            List<InetAddress> hosts = new ArrayList<>();
            for (String ip : getIps()) hosts.add(InetAddress.getByName(ip));
            return hosts.isEmpty() ? null : hosts;
        } catch (Exception e) {
            return null;
        }
    }

    public List<String> getIps() {
        return ips == null ? Collections.emptyList() : ips;
    }

    /**
     * Gson returns null for a JSON null, which becomes an empty list, so callers never get null.
     */
    public static List<Doh> arrayFrom(JsonElement element) {
        Type listType = new TypeToken<List<Doh>>() {
        }.getType();
        List<Doh> items = GsonHolder.gson.fromJson(element, listType);
        return items != null ? items : new ArrayList<>();
    }

    /**
     * This never returns null; empty or null JSON yields a blank entry whose getters return "".
     */
    public static Doh objectFrom(String json) {
        Doh object = GsonHolder.gson.fromJson(json, Doh.class);
        return object != null ? object : new Doh();
    }

    /**
     * This walks the indices of the name array, so the url array must be at least as long or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static List<Doh> get(Context context) {
        ArrayList<Doh> items = new ArrayList<>();
        String[] urls = context.getResources().getStringArray(R.array.doh_url);
        String[] names = context.getResources().getStringArray(R.array.doh_name);
        for (int i = 0; i < names.length; i++) {
            items.add(new Doh().name(names[i]).url(urls[i]));
        }
        return items;
    }

    @Override
    public String toString() {
        return GsonHolder.gson.toJson(this);
    }

    /**
     * Entries with the same url are equal whatever their names and IPs; an unset url compares as
     * "".
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Doh)) return false;
        Doh doh = (Doh) obj;
        return getUrl().equals(doh.getUrl());
    }
}
