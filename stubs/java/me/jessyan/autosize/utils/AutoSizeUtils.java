package me.jessyan.autosize.utils;

import android.content.Context;

/** Stands in for AndroidAutoSize's AutoSizeUtils (the library is not on Maven Central). */
public final class AutoSizeUtils {
    private AutoSizeUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
