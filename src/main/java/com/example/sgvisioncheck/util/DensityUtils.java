package com.example.sgvisioncheck.util;

import android.content.Context;

public class DensityUtils {

    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
