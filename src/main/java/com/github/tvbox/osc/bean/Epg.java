/*
 * Holds one channel's programme guide for one date, as Gson reads it: a channel key, a yyyy-MM-dd
 * date and entries. bindTimes must run before the current and next lookups, because each entry's
 * times stay 0, and so never match, until they are bound to this date. Lookups return a blank
 * EpgData instead of null.
 */
package com.github.tvbox.osc.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class Epg {

    @SerializedName("channel_name")
    private String key;
    @SerializedName("date")
    private String date;
    @SerializedName("epg_data")
    private List<EpgData> list;

    /**
     * This formats with the default time zone, so isToday follows the device's local calendar day.
     */
    public static String todayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public static Epg empty(String key) {
        return empty(key, todayDate());
    }

    /**
     * A null key becomes "" and an empty date becomes today, so bindTimes always has a date to
     * prefix.
     */
    public static Epg empty(String key, String date) {
        Epg epg = new Epg();
        epg.key = key == null ? "" : key;
        epg.date = TextUtils.isEmpty(date) ? todayDate() : date;
        epg.list = new ArrayList<>();
        return epg;
    }

    /**
     * A LinkedHashSet drops entries equal by title, start and end while keeping first-seen order.
     * Each remaining entry then turns its clock times into epoch ms on this date; an empty date
     * makes every parse fail, leaving 0.
     */
    public void bindTimes() {
        if (list != null) {
            list = new ArrayList<>(new LinkedHashSet<>(list));
            for (EpgData epg : list) epg.bindTimes(getDate());
        }
    }

    /**
     * This returns the first entry whose bound range contains now, or a blank entry, never null.
     */
    public EpgData getCurrent() {
        for (EpgData data : getList()) {
            if (data.isInRange()) return data;
        }
        return new EpgData();
    }

    public int getCurrentIndex() {
        for (int i = 0; i < getList().size(); i++) {
            if (getList().get(i).isInRange()) return i;
        }
        return -1;
    }

    /**
     * Example: entries at 18:00, 19:00 and 20:00 at 19:30 give current index 1, so the 20:00 entry
     * is returned. With no current entry, or when the current one is last, this falls back to the
     * first entry starting after now, else a blank entry.
     */
    public EpgData getNext() {
        List<EpgData> epgList = getList();
        int index = getCurrentIndex();
        if (index >= 0 && index + 1 < epgList.size()) return epgList.get(index + 1);
        long now = System.currentTimeMillis();
        for (EpgData epg : epgList) {
            if (epg.getStartTime() > now) return epg;
        }
        return new EpgData();
    }

    /**
     * This sets selected on every entry, so only entries in range now end up marked; it returns
     * this for chaining.
     */
    public Epg markCurrentSelected() {
        for (EpgData data : getList()) {
            data.setSelected(data.isInRange());
        }
        return this;
    }


    public boolean isEmpty() {
        return getList().isEmpty();
    }

    public boolean isToday() {
        return getDate().equals(todayDate());
    }

    public String getKey() {
        return TextUtils.isEmpty(key) ? "" : key;
    }

    public String getDate() {
        return TextUtils.isEmpty(date) ? "" : date;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<EpgData> getList() {
        return list == null ? Collections.emptyList() : list;
    }

    public void setList(List<EpgData> list) {
        this.list = list;
    }
}
