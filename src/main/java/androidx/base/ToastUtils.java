package androidx.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.github.tvbox.osc.base.App;

/** Toasts, posted to the main thread so any thread may call them. */
public final class ToastUtils {
    /**
     * Bound to the main looper, so posts from worker threads reach the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /** Shows text for the given duration (0 short, 1 long). */
    public static void show(int duration, String text) {
        // Any value other than 1 shows short. Toast.LENGTH_LONG is 1 and LENGTH_SHORT is 0, so
        // those constants can be passed directly.
        handler.post(() -> Toast.makeText(App.instance, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    /** An error: shown long. */
    public static void showLong(String text) {
        show(Toast.LENGTH_LONG, text);
    }

    public static void showShort(int resId) {
        showShort(App.instance.getString(resId));
    }

    public static void showShort(String text) {
        show(Toast.LENGTH_SHORT, text);
    }
}
