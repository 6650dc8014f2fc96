package com.bumptech.glide;

import android.content.Context;

import com.github.tvbox.osc.glide.AppGlideModule;
import com.github.tvbox.osc.glide.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of the annotation processor's output: Glide looks up this class by name
 * to find the app's module, and its request-manager factory makes Glide hand out GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final AppGlideModule appGlideModule = new AppGlideModule();

    /**
     * Glide creates this class reflectively through a Context constructor, so the constructor
     * takes one even though it does not use it.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Each callback delegates to the app's module, so its options and components are the ones
        // in effect.
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No modules are excluded.
        return Collections.emptySet();
    }

    @Override
    com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // GlideRequests needs a constructor matching the factory's build parameters for this
        // reference to compile.
        return GlideRequests::new;
    }
}
