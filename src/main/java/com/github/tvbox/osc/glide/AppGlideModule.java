/*
 * Configures Glide for the app. Images decode as RGB_565 by default, the disk cache is a 10 MiB
 * internal cache named "glide-cache", and the memory cache and bitmap pool take their sizes from
 * one MemorySizeCalculator. The GlideUrl loader is replaced with an OkHttp loader built on
 * TvboxGlideCallFactory.
 */
package com.github.tvbox.osc.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    /**
     * The number of screen-sized images the memory cache should hold, passed to
     * MemorySizeCalculator.
     */
    private static final float MEMORY_CACHE_SCREENS = 4.0f;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; the int product fits before widening to long.
     */
    private static final long INTERNAL_DISK_CACHE_SIZE = 10 * 1024 * 1024;

    @Override
    public boolean isManifestParsingEnabled() {
        // Turns off scanning the manifest for older-style Glide modules, so only this module's
        // settings apply.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, roughly halving bitmap memory at
        // the cost of color depth.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
        // disk cache
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide-cache", INTERNAL_DISK_CACHE_SIZE));
        // memory cache
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(MEMORY_CACHE_SCREENS).build();
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
        builder.setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        installOkHttpModelLoader(registry);
    }
    /**
     * Public and static so it can also be applied to any Registry; replace drops the
     * GlideUrl-to-InputStream loaders already registered.
     */
    public static void installOkHttpModelLoader(Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(new TvboxGlideCallFactory()));
    }
}
