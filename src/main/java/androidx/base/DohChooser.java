package androidx.base;

import android.content.Context;
import android.text.TextUtils;

import com.github.tvbox.osc.bean.Doh;
import com.github.tvbox.osc.bean.DohOption;
import com.google.gson.JsonParser;
import com.lxj.xpopup.XPopup;
import com.orhanobut.hawk.Hawk;

import java.util.List;

/**
 * The DNS-over-HTTPS choice of the main screen's "more" list. The choices are the built-in servers
 * (R.array.doh_*, the first is off) and any servers in Hawk "doh_list" (a JSON array of
 * {"name","url","ips"}); the chosen one is kept in Hawk "doh" as JSON and applied to HttpClients.
 */
public final class DohChooser {
    public static final String KEY = "doh";
    public static final String LIST_KEY = "doh_list";

    /**
     * The built-in servers come first and the stored ones follow, so the stored ones sit after the
     * built-ins in the popup. A stored server equal to an earlier entry is skipped.
     */
    public static List<Doh> choices(Context context) {
        List<Doh> list = Doh.get(context);
        String json = Hawk.get(LIST_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            for (Doh doh : Doh.arrayFrom(JsonParser.parseString(json))) {
                if (!list.contains(doh)) list.add(doh);
            }
        }
        return list;
    }

    /** The stored choice; one with an empty URL (off) when nothing is stored. */
    public static Doh current() {
        return Doh.objectFrom(Hawk.get(KEY, ""));
    }

    /** Applies the stored choice; the app calls it at start. */
    public static void apply() {
        Doh doh = current();
        HttpClients.setDoh(new DohOption(doh.getName(), doh.getUrl(), doh.getIps(), false));
    }

    /** Shows the choices, the current one ticked; a tap stores and applies it. */
    public static void show(Context context) {
        final List<Doh> list = choices(context);
        // This is -1 when the stored choice is not among the choices, so no name gets the tick.
        int checked = list.indexOf(current());
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (i == checked ? "✓ " : "") + list.get(i).getName();
        }
        new XPopup.Builder(context).asAttachList(names, (position, text) -> {
            Doh doh = list.get(position);
            // The choice is stored before apply(), because apply() reads it back from Hawk.
            Hawk.put(KEY, doh.toString());
            apply();
            ToastUtils.showShort("DoH：" + doh.getName());
        }).show();
    }
}
