package androidx.base;

import com.github.tvbox.osc.bean.Subscription;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription store: the list of subscriptions (both types) kept in Hawk as JSON.
 */
public final class SubscriptionStore {
    public static final String KEY = "subscriptions";

    /** Every stored subscription; an empty list when none are stored. */
    public static ArrayList<Subscription> all() {
        // An absent key and stored empty text both end in an empty list.
        String json = Hawk.get(KEY, "");
        ArrayList<Subscription> list = null;
        if (json != null && !json.isEmpty()) {
            // Gson returns null for the JSON text "null". The fallback below covers that case.
            list = GsonHolder.gson.fromJson(json, new TypeToken<ArrayList<Subscription>>() {}.getType());
        }
        return list != null ? list : new ArrayList<Subscription>();
    }

    /** The subscriptions of one type (Subscription.TYPE_VOD or TYPE_LIVE), in stored order. */
    public static ArrayList<Subscription> ofType(int type, ArrayList<Subscription> all) {
        ArrayList<Subscription> list = new ArrayList<>();
        // Null entries in the stored JSON are skipped.
        for (Subscription sub : all) {
            if (sub != null && sub.getType() == type) {
                list.add(sub);
            }
        }
        return list;
    }

    /**
     * Replaces the whole stored list. Pass subscriptions of both types, not one tab's subset, or
     * the other type is lost.
     */
    public static void save(List<Subscription> list) {
        Hawk.put(KEY, GsonHolder.gson.toJson(list));
    }

    /**
     * Makes a live subscription's own settings the live player's (current), or clears them when it
     * stops being the current one, so the next live subscription does not inherit them.
     */
    public static void applyLive(Subscription sub, boolean current) {
        // When not current, the values are cleared to empty text and the player type to -1.
        Hawk.put("live_epg_url", current ? sub.getEpg() : "");
        Hawk.put("live_logo_url", current ? sub.getLogo() : "");
        Hawk.put("live_player_type", current ? sub.getPlayerType() : -1);
    }
}
