package androidx.base;

import android.util.Log;

import com.github.tvbox.osc.cache.VodHistory;
import com.github.tvbox.osc.glide.TvboxGlideCallFactory;
import com.orhanobut.hawk.Hawk;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One backup: the subscriptions, the source config and the watched list as JSON, POSTed to the
 * server Hawk "backup_server_url" names. call is the HTTP call, so an exit can cancel it.
 */
public final class BackupTask implements Runnable {
    public final String reason;
    /**
     * Set on the backup thread and read by whoever cancels it.
     */
    public volatile Call call;

    public BackupTask(String reason) {
        this.reason = reason;
    }

    @Override
    public void run() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("reason", reason);
        data.put("api_url", Hawk.get("api_url", ""));
        data.put("live_url", Hawk.get("live_url", ""));
        data.put("subscriptions", SubscriptionStore.all());
        data.put("history", VodHistory.all());
        RequestBody body = RequestBody.create(GsonHolder.gson.toJson(data), MediaType.parse("application/json; charset=utf-8"));
        // Assigned before execute(), so a cancel from another thread can reach a call in flight.
        call = TvboxGlideCallFactory.currentClient().newCall(new Request.Builder().url(Hawk.get("backup_server_url", "")).post(body).build());
        try (Response response = call.execute()) {
            // A non-2xx reply is recorded as a failed backup but does not throw.
            Hawk.put("backup_last_ok", response.isSuccessful());
            Log.i("BackupHelper", "backup " + response.code());
        } catch (Exception e) {
            // A network failure or a cancelled call lands here and also counts as failed.
            Hawk.put("backup_last_ok", false);
            AppLog.e("BackupHelper", e);
        }
    }
}
