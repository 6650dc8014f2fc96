/*
 * Runs its work on a daemon thread, so the idle main thread is not held up by decoding or the
 * network. A disabling notice comes back to the UI thread as a dialog whose exit callback finishes
 * the task.
 */
package androidx.base;

import android.os.MessageQueue;

import com.github.tvbox.osc.api.AppNotice;
import com.github.tvbox.osc.ui.activity.MainActivity;
import com.github.tvbox.osc.ui.dialog.AppDisabledDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.PopupInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Start-up work put off to the first idle moment, once per process: decode the wallpaper for the
 * bar, and read the app's remote notice, which may disable the app (AppDisabledDialog).
 */
public final class StartupIdleTask implements MessageQueue.IdleHandler {
    public final MainActivity activity;

    public StartupIdleTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean queueIdle() {
        Thread thread = new Thread(this::work, "startup-idle");
        thread.setDaemon(true);
        thread.start();
        // Returning false unregisters the handler after this call.
        return false;
    }

    private void work() {
        File wallpaper = Wallpaper.file();
        // Skipped when a bitmap is already cached; the event is posted only after a decode.
        if (wallpaper != null && WallpaperCache.bitmap == null) {
            WallpaperCache.decode(wallpaper, Wallpaper.isDark());
            EventBus.getDefault().post(new WallpaperChangedEvent());
        }
        AppNotice notice;
        try {
            notice = AppNotice.fetch();
        } catch (Exception e) {
            AppLog.e("AppNotice", e);
            // A failed fetch is only logged, and the app stays usable.
            return;
        }
        if (notice == null || !notice.disabled) {
            return;
        }
        activity.runOnUiThread(() -> {
            // The activity may have closed during the fetch.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // No update prompt over the notice.
            BlockingFlows.appDisabled.set(true);
            AppDisabledDialog dialog = new AppDisabledDialog(activity, notice.message, notice.image, activity::finishAffinity);
            // Starts from the builder's default popup settings and turns off both dismiss paths,
            // leaving the dialog's own exit button as the only way out.
            PopupInfo config = new XPopup.Builder(activity).popupInfo;
            config.isDismissOnBackPressed = false;
            config.isDismissOnTouchOutside = false;
            dialog.popupInfo = config;
            dialog.show();
        });
    }
}
