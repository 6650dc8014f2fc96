/*
 * A static front over Glide that casts each Glide.with result to GlideRequests and passes init,
 * get, tearDown, cache-directory and hardware-bitmap calls straight through to Glide. Each cast
 * succeeds only if Glide.with returns a GlideRequests instance.
 */
package com.github.tvbox.osc.glide;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.util.Preconditions;

import java.io.File;

public final class GlideApp {
    private GlideApp() {
    }

    @Deprecated
    public static GlideRequests with(Fragment fragment) {
        Activity activity = fragment.getActivity();
        Preconditions.checkNotNull(activity,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        return (GlideRequests) Glide.with(activity.getApplicationContext());
    }

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    /**
     * Unlike the deprecated overloads, this one and the androidx Fragment and View ones hand the
     * object itself to Glide, which can then follow its lifecycle.
     */
    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @Deprecated
    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity.getApplicationContext());
    }

    public static GlideRequests with(androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }

    @Deprecated
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    public static void init(Context context, GlideBuilder builder) {
        Glide.init(context, builder);
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public static void tearDown() {
        Glide.tearDown();
    }

    public static File getPhotoCacheDir(Context context) {
        // The name AppGlideModule gives the disk cache, so cached files are found.
        return Glide.getPhotoCacheDir(context, "glide-cache");
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    public static void isInitialized() {
        synchronized (Glide.class) {
        }
    }
}
