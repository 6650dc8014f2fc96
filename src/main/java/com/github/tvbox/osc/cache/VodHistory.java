package com.github.tvbox.osc.cache;

import androidx.base.GsonHolder;

import com.github.tvbox.osc.bean.VodInfo;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

/** The videos and folders the user opened, newest first, kept in Hawk "vod_history" as JSON (the collect page lists them). */
public final class VodHistory {
    public static final String KEY = "vod_history";

    public static ArrayList<VodInfo> all() {
        String json = Hawk.get(KEY, "");
        // Nothing stored gives an empty list. A null from Gson is turned into an empty list below
        // too.
        ArrayList<VodInfo> list = json.isEmpty() ? null
                : GsonHolder.gson.fromJson(json, new TypeToken<ArrayList<VodInfo>>() {}.getType());
        return list != null ? list : new ArrayList<VodInfo>();
    }

    /** Puts the video first; an earlier entry of the same source and id is replaced. */
    public static void add(VodInfo vod) {
        ArrayList<VodInfo> list = all();
        // Walks backwards so removals do not skip entries. String.valueOf makes null keys and ids
        // compare as "null", so two entries with a null id still match.
        for (int i = list.size() - 1; i >= 0; i--) {
            VodInfo old = list.get(i);
            if (String.valueOf(old.sourceKey).equals(String.valueOf(vod.sourceKey)) && String.valueOf(old.id).equals(String.valueOf(vod.id))) {
                list.remove(i);
            }
        }
        // The list is rewritten whole on every add.
        list.add(0, vod);
        Hawk.put(KEY, GsonHolder.gson.toJson(list));
    }

    /** The last opened video (folders are kept too, but are not watched), or null. */
    public static VodInfo last() {
        for (VodInfo vod : all()) {
            // Folders are passed over even when they are newer.
            if (!vod.folder) return vod;
        }
        return null;
    }
}
