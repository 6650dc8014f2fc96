package me.jessyan.autosize.utils;

import android.content.Context;

/** Stand-in for AutoSize's AutoSizeUtils, which can't be had. */
public class AutoSizeUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
