package com.github.tvbox.osc.glide;

import android.content.Context;

import androidx.base.ai1;
import androidx.base.ek0;
import androidx.base.kc0;
import androidx.base.oz0;
import androidx.base.pz0;
import androidx.base.q61;
import androidx.base.s3;
import androidx.base.sg1;
import androidx.base.tu0;
import androidx.base.wu0;
import androidx.base.zs;

import com.bumptech.glide.Glide;

public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    /**
     * Memory cache targets four screens' worth of pixels, a value handed to the size calculator.
     */
    private static final float MEMORY_CACHE_SCREENS = 4.0f;
    /**
     * 10 * 1024 * 1024 gives a 10 MiB disk cache.
     */
    private static final long INTERNAL_DISK_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Modules declared in the manifest are not loaded, so this class is the only configuration.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void applyOptions(Context context, kc0 sca) {
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving bitmap memory.
        ai1 requestOptions = (ai1) new ai1().format(zs.PREFER_RGB_565);
        sca.m = new s3(requestOptions, 10);
        // disk cache
        sca.i = new ek0(context, "glide-cache", INTERNAL_DISK_CACHE_SIZE);
        // memory cache
        oz0 calculatorBuilder = new oz0(context);
        calculatorBuilder.d = MEMORY_CACHE_SCREENS;
        pz0 calculator = new pz0(calculatorBuilder);
        // The memory cache and bitmap pool both take their sizes from the same calculator, so they
        // scale together with the screen setting.
        sca.f = new wu0(calculator.b);
        sca.d = new tu0(calculator.a);
    }

    @Override
    public void registerComponents(Context context, Glide glide, sg1 registry) {
        installOkHttpModelLoader(registry);
    }
    /**
     * Public and static so the network loader can be installed on a registry without a module
     * instance.
     */
    public static void installOkHttpModelLoader(sg1 registry) {
        registry.j(new q61(new TvboxGlideCallFactory()));
    }
}
